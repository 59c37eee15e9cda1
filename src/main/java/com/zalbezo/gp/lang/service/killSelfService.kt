package com.zalbezo.gp.lang.service

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Process

/**
 * Started by switchLang with String extras "PackageName" and "Delayed" (ms): after the delay it
 * relaunches that package's launch activity and ends the process, so the new language applies.
 */
class killSelfService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val packageName = intent!!.getStringExtra("PackageName").toString()
        val delayed = intent.getStringExtra("Delayed").toString().toLong()
        Handler(Looper.getMainLooper()).postDelayed({
            val launch = packageManager.getLaunchIntentForPackage(packageName)!!
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(launch)
            stopSelf()
            Process.killProcess(Process.myPid())
        }, delayed)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
