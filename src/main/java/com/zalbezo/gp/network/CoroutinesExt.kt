/*
 * Runs network work in coroutines: launchCoroutine starts a job on a fresh main scope and moves
 * onStart to the IO dispatcher. On any exception other than cancellation, it logs the error, shows
 * a toast chosen by the exception type, and then hands the error to the caller's onError.
 * onMainThread and onResult let IO code switch back to the main dispatcher for UI work. mScope is
 * a shared main scope that is built lazily and cancelled by cancelScope.
 */
package com.zalbezo.gp.network

import android.content.Context

import com.zalbezo.common.R
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.utils.LogUtil
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonEncodingException

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

val mScope: CoroutineScope by lazy(LazyThreadSafetyMode.SYNCHRONIZED, {
    MainScope()
})

/**
 * Runs [onStart] on the IO dispatcher; on failure logs the error,
 * optionally shows a toast, then calls [onError].
 */
fun launchCoroutine(
    context: Context,
    onStart: suspend CoroutineScope.() -> Unit,
    onError: suspend (Exception) -> Unit,
    showErrorToast: Boolean = true
): Job {
    return MainScope().launch {
        try {
            withContext(Dispatchers.IO) {
                onStart()
            }
        } catch (e: CancellationException) {
            // A cancelled job is no failure: it is passed on, without a toast or onError.
            throw e
        } catch (e: Exception) {
            // This runs on the main dispatcher, because the catch sits outside withContext, so the
            // toast is shown from the UI thread. With three arguments, the call resolves to the
            // private onError below, not to the lambda parameter.
            onError(e, showErrorToast, context)
            onError(e)
        }
    }
}

suspend fun <T> onMainThread(block: () -> T): T = withContext(Dispatchers.Main) { block() }

suspend fun <T> onResult(block: () -> T): T = withContext(Dispatchers.Main) { block() }

/**
 * Touching mScope creates it if needed. Once cancelled, it stays cancelled, and later launches in
 * it do not run.
 */
fun cancelScope() {
    mScope.cancel()
}

private fun onError(e: Exception, showErrorToast: Boolean, context: Context) {
    LogUtil.d(e.toString())
    // Moshi's parse and encoding errors get the JSON text; every other exception gets the network
    // text.
    when (e) {
        is JsonDataException, is JsonEncodingException -> {
            if (showErrorToast) {
                val errorText = context.resources.getString(R.string.json_parse_exception_text)
                context.toastShort(errorText)
            }
        }
        else -> {
            if (showErrorToast) {
                val errorText = context.resources.getString(R.string.network_error_text)
                context.toastShort(errorText)
            }
        }
    }
}
