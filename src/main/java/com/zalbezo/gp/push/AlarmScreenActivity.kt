/*
 * Shows a pushed message with the app icon and name in a full-screen activity that lights the
 * screen and appears over the lock screen, after a one-second vibration and the notifyed sound.
 * onCreate sets the window flags, starts vibration and sound, fills the views from the push_msg
 * extra and attaches the tap listener. A later intent delivered to a running instance goes to
 * onNewIntent, which replaces the message text only while the screen is off and wakes the screen.
 * onDestroy cancels any vibration still running.
 */
package com.zalbezo.gp.push

import android.app.Activity
import android.content.Context
import android.media.MediaPlayer
import android.os.Bundle
import android.os.PowerManager
import android.os.Vibrator
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.zalbezo.common.R
import android.content.Intent

class AlarmScreenActivity : Activity(){

    private lateinit var mAppIconIv : ImageView
    private lateinit var mAppNameTv : TextView
    private lateinit var mMsgReceivedTv : TextView
    private lateinit var mScreenLayout : RelativeLayout

    private lateinit var vibrator : Vibrator
    private lateinit var mediaPlayer : MediaPlayer


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alarm_screen)
        // These flags let the window turn the screen on, appear above the keyguard and keep the
        // display awake while it is in front.
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
            or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        vibrateScreen()
        notifyTip()
        initUI()
        initListener()
    }


    private fun vibrateScreen(){
        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Runs the vibrator for 1000 ms.
        vibrator.vibrate(1000)
    }

    override fun onDestroy() {
        vibrator.cancel()
        super.onDestroy()
    }

    private fun notifyTip(){
        mediaPlayer = MediaPlayer.create(this, R.raw.notifyed)
        mediaPlayer.start()
        // The player releases itself once the sound finishes.
        mediaPlayer.setOnCompletionListener { mediaPlayer.release() }
    }

    private fun initUI(){
        mScreenLayout = findViewById(R.id.screen_layout)
        mAppIconIv = findViewById(R.id.iv_game_icon)
        mAppNameTv = findViewById(R.id.tv_game_app)
        mMsgReceivedTv = findViewById(R.id.tv_receive_message)

        mAppIconIv.setImageResource(R.drawable.app_icon)
        mAppNameTv.text = getString(R.string.app_name)

        //set message
        val msg: String = intent.getStringExtra("push_msg").toString()
        mMsgReceivedTv.text = msg
    }

    fun initListener(){
        // The listener receives the layout, 800L and this activity.
        mScreenLayout.setOnClickListener(SingleClickListener(mScreenLayout,800L,this))
    }

    override fun onNewIntent(intent: Intent?) {

        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        // 锁屏状态下唤醒设备
        if (!powerManager.isScreenOn) {
            //点亮屏幕
            val msg: String = intent!!.getStringExtra("push_msg").toString()
            mMsgReceivedTv.text = msg
            // ACQUIRE_CAUSES_WAKEUP makes acquiring this lock turn the screen on.
            val wakeLock = powerManager.newWakeLock(
                PowerManager.ACQUIRE_CAUSES_WAKEUP or PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                "bright"
            )
            wakeLock.acquire()
            wakeLock.release()
        }
    }
}
