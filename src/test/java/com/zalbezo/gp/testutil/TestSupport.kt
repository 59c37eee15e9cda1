package com.zalbezo.gp.testutil

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/**
 * Runs the paused main looper until [done] holds: requests run on real IO threads and post their
 * results to the main thread. Fails after [timeoutMs].
 */
fun awaitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
        Thread.sleep(20)
    }
}

/**
 * Forgets the instance a SingletonHolder companion keeps, so the next getInstance makes one for
 * this test's activity (Robolectric runs every test in one JVM with a new activity each).
 */
fun resetSingleton(holder: com.zalbezo.gp.utils.SingletonHolder<*, *>) {
    val field = com.zalbezo.gp.utils.SingletonHolder::class.java.getDeclaredField("instance")
    field.isAccessible = true
    field.set(holder, null)
}

/** Gives this app a signing certificate, as an installed app has (Robolectric's has none). */
fun signApp(context: android.content.Context) {
    org.robolectric.Shadows.shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName)
        .signatures = arrayOf(android.content.pm.Signature("308201a2"))
}
