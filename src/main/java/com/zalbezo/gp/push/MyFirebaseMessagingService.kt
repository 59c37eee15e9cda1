/*
 * Handles Firebase Cloud Messaging events: a refreshed token is logged and passed to AppsFlyer for
 * uninstall measurement. Each message becomes either a system notification or the lock-screen
 * AlarmScreenActivity, depending on whether the screen is on at that moment. onMessageReceived
 * reads the data payload (body, sound) and the notification payload separately, so a message
 * carrying both reaches sendNotification twice. A sound value of "1" selects the bundled notifyed
 * sound, and any other value uses the default notification tone.
 */
package com.zalbezo.gp.push

import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import com.appsflyer.AppsFlyerLib
import com.zalbezo.common.R
import com.zalbezo.gp.utils.LogUtil
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        LogUtil.d("Refreshed token: $token")
        AppsFlyerLib.getInstance().updateServerUninstallToken(applicationContext, token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        // The data payload is used only when it has a body key, and a missing or empty sound
        // becomes "0"; e.g. {body=Hi} leads to sendNotification("Hi", "0").
        if (remoteMessage.data.isNotEmpty()) {
            LogUtil.d("Fcm Message Received:" + remoteMessage.data)
            val body: String? = remoteMessage.data["body"]
            if (null != body) {
                var sound = remoteMessage.data["sound"]
                if (null == sound || sound == "") {
                    sound = "0"
                }
                sendNotification(body, sound)
            }
        }

        // A notification payload always uses the default tone ("0"), and its body may be null.
        if (remoteMessage.notification != null) {
            LogUtil.d("Fcm Message Notification Body:" + remoteMessage.notification?.body)
            sendNotification(remoteMessage.notification?.body, "0")
        }
    }

    /**
     * if mobile screen is light,send notification;
     * if mobile screen is dark,open AlarmScreenActivity.
     *
     * @param messageBody body
     * @param sound       flag
     */
    private fun sendNotification(messageBody: String?, sound: String) {
        val powerManager = getSystemService(POWER_SERVICE) as PowerManager
        // Screen on: post a notification. Screen off: open the alarm screen instead.
        val isLightScreen = powerManager.isScreenOn
        LogUtil.d("当前屏幕状态:$isLightScreen")
        if (isLightScreen) {
            LogUtil.d("light screen status")
            // A tap opens the game from its launch activity.
            val intent = packageManager.getLaunchIntentForPackage(packageName)!!
            // If the launch activity is already in the task, CLEAR_TOP closes the activities above
            // it instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            val pendingIntent: PendingIntent
            // From Android 12 (S), a PendingIntent must declare its mutability, which
            // FLAG_IMMUTABLE does; below that, FLAG_ONE_SHOT lets it fire once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(
                    this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_IMMUTABLE
                )
            } else {
                pendingIntent = PendingIntent.getActivity(
                    this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT
                )
            }
            var defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            // "1" builds an android.resource URI to R.raw.notifyed in this package; any other
            // value, including "0", keeps the default tone.
            if ("1" == sound) {
                defaultSoundUri =
                    Uri.parse("android.resource://$packageName/" + R.raw.notifyed)
            }
            NotificationView.getInstance(this).sendNotification(
                defaultSoundUri,
                pendingIntent, messageBody
            )
        } else {
            LogUtil.d("dark screen status")
            val alarmIntent = Intent(this, AlarmScreenActivity::class.java)
            alarmIntent.action = "wakescreen"
            // A Service starts it in a new task; an alarm screen already on top gets onNewIntent.
            alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            // messageBody may be null, in which case AlarmScreenActivity shows the text "null".
            alarmIntent.putExtra("push_msg", messageBody)
            startActivity(alarmIntent)
            LogUtil.d("start alarm screen")
        }
    }
}
