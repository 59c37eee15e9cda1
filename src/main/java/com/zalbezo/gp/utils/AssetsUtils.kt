package com.zalbezo.gp.utils

import android.content.Context
import java.io.IOException

object AssetsUtils {
    /** Text of an assets file (UTF-8), "" when it cannot be read. */
    fun getFromAssets(context: Context, fileName: String): String = try {
        context.assets.open(fileName).bufferedReader(Charsets.UTF_8).use { it.readText() }
    } catch (e: IOException) {
        e.printStackTrace()
        ""
    }
}
