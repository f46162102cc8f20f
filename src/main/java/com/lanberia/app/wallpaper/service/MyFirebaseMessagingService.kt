/*
 * Turns incoming Firebase messages that carry a notification part into a local notification.
 * onMessageReceived drops messages without that part and hands the rest to showNotification on an
 * IO coroutine, logging any exception. showNotification builds a tap intent to MainActivity and
 * adds a big-picture style when an image loads. It also makes sure the channel exists on Android 8
 * and later, then posts under a fixed id. New tokens are ignored.
 */
package com.lanberia.app.wallpaper.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.lanberia.app.wallpaper.activity.MainActivity
import com.lanberia.app.wallpaper.newyear.R
import loader.ImageLoader
import log.DebugTrace
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        // Build the notification part from the message data when it is not there yet
        // A message with neither a notification part nor usable data is logged and dropped.
        val notification = message.notification
        if (notification == null) {
            Log.d("WALL_newyear#" + Throwable().stackTrace[2].className?.substringAfterLast("."), "onMessageReceived - notification is null")
            return
        }

        // showNotification waits on get() for the image load, so running it on the IO dispatcher
        // keeps that wait off the main thread; the coroutine is not tied to the service's
        // lifetime.
        GlobalScope.launch(Dispatchers.IO) {
            DebugTrace.log("onMessageReceived - thread: " + Thread.currentThread())
            DebugTrace.log("onMessageReceived - title: " + notification.title)
            DebugTrace.log("onMessageReceived - body: " + notification.body)
            DebugTrace.log("onMessageReceived - imageUrl: " + notification.imageUrl)
            try {
                showNotification(this@MyFirebaseMessagingService, this@MyFirebaseMessagingService, notification)
            } catch (e: Exception) {
                Log.e("WALL_newyear#" + Throwable().stackTrace[2].className?.substringAfterLast("."), "onMessageReceived", e)
            }
        }
    }

    override fun onNewToken(token: String) {
        // NO-OP
    }

    companion object {
        @JvmStatic
        fun showNotification(service: MyFirebaseMessagingService, context: Context, notification: RemoteMessage.Notification) {
            val appIntent = Intent(context, MainActivity::class.java)
            // On tap, CLEAR_TOP closes any activities above an existing MainActivity in its task.
            appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            val contentIntent = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_ONE_SHOT)

            val updatesChannelId = "com.lanberia.app.wallpaper.newyear.FCM"

            var icon: Bitmap? = null
            // Without an image URL the notification stays text-only, while a failed load throws
            // out of this method rather than falling back to text.
            if (notification.imageUrl != null) {
                icon = ImageLoader.with(context).asBitmap().load(notification.imageUrl).submit().get()
            }

            val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val mBuilder = NotificationCompat.Builder(context, updatesChannelId)
            mBuilder.setSmallIcon(R.mipmap.ic_launcher_round)
            mBuilder.setContentTitle(notification.title)
            mBuilder.setContentText(notification.body)
            mBuilder.setAutoCancel(true)
            mBuilder.setSound(uri)
            mBuilder.setContentIntent(contentIntent)
            if (icon != null) {
                val bigPicStyle = NotificationCompat.BigPictureStyle()
                bigPicStyle.bigPicture(icon)
                // The loaded image doubles as the large icon in the expanded view, which also
                // repeats the title and body.
                bigPicStyle.bigLargeIcon(icon)
                bigPicStyle.setBigContentTitle(notification.title)
                bigPicStyle.setSummaryText(notification.body)
                mBuilder.setStyle(bigPicStyle)
            }

            val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Channels exist only from Android 8; creating one that already exists leaves its
            // current settings as they are, so this can run on every message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                val mChannel = NotificationChannel(updatesChannelId, "FCM channel", importance)
                mNotificationManager.createNotificationChannel(mChannel)
            }
            // Because the id is fixed, each new message replaces the previous notification instead
            // of adding another.
            mNotificationManager.notify(5000, mBuilder.build())
        }
    }

}
