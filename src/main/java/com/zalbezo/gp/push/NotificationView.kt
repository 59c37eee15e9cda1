/*
 * Posts a single push notification with an app-branded title and icons, after vibrating the device
 * and playing a bundled sound. Callers get the one shared instance through the companion
 * SingletonHolder and call sendNotification. On Android O and later, that method creates the
 * channel first and then builds the notification with the channel-based builder. Older versions
 * use the legacy builder with the default vibration and lights and a caller-supplied sound. In
 * both paths, the icons depend on whether zalbezo_type is "gzone".
 */
package com.zalbezo.gp.push

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.BitmapFactory
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Vibrator
import com.zalbezo.common.R
import com.zalbezo.gp.utils.SingletonHolder
import com.facebook.FacebookSdk

class NotificationView private constructor(private val context:Context) {

    /**
     * Never changes, so each notify call replaces the notification posted before it.
     */
    private var notifyID = 0
    private val name = "PUSH"
    private lateinit var notification: Notification
    private lateinit var manager: NotificationManager
    private lateinit var vibrator: Vibrator
    private lateinit var mediaPlayer: MediaPlayer

    @TargetApi(Build.VERSION_CODES.O)
    fun createNotificationChannel() {
        val importance = NotificationManager.IMPORTANCE_HIGH
        val channel = NotificationChannel("eyoupush", name, importance)
        getManager().createNotificationChannel(channel)
    }

    /**
     * Fetches the system service on each call and also stores it in the field.
     */
    private fun getManager(): NotificationManager {
        manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        return manager
    }

    @TargetApi(Build.VERSION_CODES.O)
    fun getChannelNotification(pendingIntent: PendingIntent?,
        content: String?
    ): Notification.Builder {
        // Only the exact value "gzone" picks the alternate icons; any other value uses the default
        // icons.
        return if(context.getString(R.string.zalbezo_type) == "gzone"){
            Notification.Builder(FacebookSdk.getApplicationContext(), "eyoupush")
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(content)
                .setSmallIcon(R.drawable.ic_push_logo_small_gzone)
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.app_icon_gzone))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
        }else {
            Notification.Builder(FacebookSdk.getApplicationContext(), "eyoupush")
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(content)
                .setSmallIcon(R.drawable.ic_push_logo_small)
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.app_icon))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
        }

    }

    /**
     * Used only below O. Here defaultSoundUri sets the sound, while on O+ the parameter is ignored
     * and the channel controls sound.
     */
    fun getNotification(defaultSoundUri: Uri?, pendingIntent: PendingIntent?,
        content: String?
    ): Notification.Builder {
        return if(context.getString(R.string.zalbezo_type) == "gzone"){
            Notification.Builder(context)
                .setDefaults(Notification.DEFAULT_VIBRATE or Notification.DEFAULT_LIGHTS)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(content)
                .setSmallIcon(R.drawable.ic_push_logo_small_gzone)
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.app_icon_gzone))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
        }else{
            Notification.Builder(context)
                .setDefaults(Notification.DEFAULT_VIBRATE or Notification.DEFAULT_LIGHTS)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(content)
                .setSmallIcon(R.drawable.ic_push_logo_small)
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.app_icon))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
        }



    }

    private fun vibrateScreen() {

        // Cancelling first stops any vibration still running, so back-to-back pushes each start a
        // fresh 1000 ms vibration instead of overlapping.
        vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.cancel()
        vibrator.vibrate(1000)

    }

    private fun notifyTip() {
        // Creates a new player on each call. The field keeps only the newest player, so a player
        // is freed only by its completion listener.
        mediaPlayer = MediaPlayer.create(context, R.raw.notifyed)
        mediaPlayer.start()
        // Handle the play completed event: the finished player frees itself, not a newer one
        mediaPlayer.setOnCompletionListener {
            it.release()
        }
    }

    fun sendNotification(
        defaultSoundUri: Uri?, pendingIntent: PendingIntent?,
        message: String?
    ) {
        vibrateScreen()
        notifyTip()
        // Channels exist only from O onward, so the two paths need different builder APIs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            createNotificationChannel()

            notification = getChannelNotification(pendingIntent, message).build()
            getManager().notify(notifyID, notification)

        } else {

            notification = getNotification(defaultSoundUri, pendingIntent, message).build()

            getManager().notify(notifyID, notification)

        }
    }

    /**
     * Together with the private constructor, this lets callers obtain instances only through the
     * holder, which builds one from a Context.
     */
    companion object : SingletonHolder<NotificationView,Context>(::NotificationView)
}
