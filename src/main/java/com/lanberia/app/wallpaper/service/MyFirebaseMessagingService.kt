package com.lanberia.app.wallpaper.service

import a9.s_2
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.lanberia.app.wallpaper.activity.MainActivity
import com.lanberia.app.wallpaper.newyear.R
import e0.j_2
import e0.l_2
import l1.q_2
import loader.ImageLoader
import log.DebugTrace
import va.c0_2
import va.d_2
import va.l0_2

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun c(message: s_2) {
        // Build the notification part from the message data when it is not there yet
        if (message.p == null && q_2.v(message.o)) {
            message.p = s_2.b_2(q_2(message.o), null)
        }

        // A message with neither a notification part nor usable data is logged and dropped.
        val notification = message.p
        if (notification == null) {
            Log.d("WALL_newyear#" + Throwable().stackTrace[2].className?.substringAfterLast("."), "onMessageReceived - notification is null")
            return
        }

        // showNotification loads the image with get(), so that work runs inside this block rather
        // than directly in the callback.
        d_2.e(l0_2.o, c0_2.b) {
            DebugTrace.log("onMessageReceived - thread: " + Thread.currentThread())
            DebugTrace.log("onMessageReceived - title: " + notification.a)
            DebugTrace.log("onMessageReceived - body: " + notification.b)
            DebugTrace.log("onMessageReceived - imageUrl: " + notification.a())
            try {
                showNotification(this@MyFirebaseMessagingService, this@MyFirebaseMessagingService, notification)
            } catch (e: Exception) {
                Log.e("WALL_newyear#" + Throwable().stackTrace[2].className?.substringAfterLast("."), "onMessageReceived", e)
            }
        }
    }

    override fun d(token: String) {
        // NO-OP
    }

    companion object {
        @JvmStatic
        fun showNotification(service: MyFirebaseMessagingService, context: Context, notification: s_2.b_2) {
            val appIntent = Intent(context, MainActivity::class.java)
            appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // With FLAG_ONE_SHOT the pending intent can be sent only once.
            val contentIntent = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_ONE_SHOT)

            // The builder and the channel must use this same id, or the notification will not show
            // on O and above.
            val updatesChannelId = "com.lanberia.app.wallpaper.newyear.FCM"

            var icon: Bitmap? = null
            // Without an image URL there is no icon, and the notification is shown without the
            // big-picture style.
            if (notification.a() != null) {
                icon = ImageLoader.with(context).f().Q(notification.a()).T().get()
            }

            val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val mBuilder = l_2(context, updatesChannelId)
            mBuilder.s.icon = R.mipmap.ic_launcher_round
            mBuilder.e(notification.a)
            mBuilder.d(notification.b)
            mBuilder.c(true)
            mBuilder.g(uri)
            mBuilder.g = contentIntent
            if (icon != null) {
                val bigPicStyle = j_2()
                bigPicStyle.e = icon
                bigPicStyle.d(icon)
                bigPicStyle.b = l_2.b(notification.a)
                bigPicStyle.c = l_2.b(notification.b)
                bigPicStyle.d = true
                mBuilder.h(bigPicStyle)
            }

            val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel with an id that already exists does not reset the user's settings
            // for that channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                val mChannel = NotificationChannel(updatesChannelId, "FCM channel", importance)
                mNotificationManager.createNotificationChannel(mChannel)
            }
            // The fixed id means each new message replaces the notification shown before it.
            mNotificationManager.notify(5000, mBuilder.a())
        }
    }

}
