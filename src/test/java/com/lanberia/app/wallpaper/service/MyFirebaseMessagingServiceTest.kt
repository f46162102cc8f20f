/*
 * Feeds RemoteMessage objects straight to MyFirebaseMessagingService.onMessageReceived and checks
 * what the NotificationManager shadow holds afterwards. It covers a notification message with an
 * image served by a local StubServer, a data-only message, and a message with neither. Posting
 * happens off the test thread, so awaitNotification polls for the result. Native graphics are on
 * so the downloaded image decodes into the big-picture bitmap.
 */
package com.lanberia.app.wallpaper.service

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.lanberia.app.wallpaper.activity.MainActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MyFirebaseMessagingServiceTest {
    private val channel = "com.lanberia.app.wallpaper.newyear.FCM"
    /**
     * Each test gets a new instance and so a fresh service and NotificationManager shadow.
     */
    private val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
    private val system = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val manager = shadowOf(system)

    private fun awaitNotification(): Notification {
        val end = System.currentTimeMillis() + 20_000
        // Polls every 20 ms for up to 20 seconds; single then fails on zero notifications or on
        // more than one.
        while (manager.allNotifications.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
        return manager.allNotifications.single()
    }

    @Test
    fun notificationPartWithImageShowsBigPictureOpeningMain() {
        val server = StubServer(File("stubs/data"))
        // start returns the port, and the image url points at a seeded asset under the served
        // directory.
        val image = "http://127.0.0.1:${server.start()}/newyear/v1/images/1001.png"
        val bundle = Bundle()
        // The gcm.n.* keys are the notification fields a notification message carries in its
        // Bundle.
        mapOf("gcm.n.e" to "1", "gcm.n.title" to "Happy", "gcm.n.body" to "New year", "gcm.n.image" to image)
            .forEach { (k, v) -> bundle.putString(k, v) }
        service.onMessageReceived(RemoteMessage(bundle))

        // The server is stopped even if no notification arrives.
        val n = try { awaitNotification() } finally { server.stop() }
        assertEquals(channel, n.channelId)
        assertNotNull(system.getNotificationChannel(channel))
        assertEquals("Happy", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("New year", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE))
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun dataOnlyMessageIsBuiltFromItsData() {
        service.onMessageReceived(
            RemoteMessage.Builder("sender@fcm.googleapis.com").addData("gcm.notification.e", "1")
                .addData("gcm.notification.title", "From data").addData("gcm.notification.body", "Body").build()
        )
        val n = awaitNotification()
        assertEquals(channel, n.channelId)
        assertEquals("From data", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertNull(n.extras.get(Notification.EXTRA_PICTURE))
    }

    @Test
    fun messageWithNeitherIsLoggedAndDropped() {
        service.onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com").addData("k", "v").build())
        // Absence can't be polled for, so a fixed pause gives the service time to post anything
        // before checking that the list is empty.
        Thread.sleep(200)
        assertTrue(manager.allNotifications.isEmpty())
        assertTrue(ShadowLog.getLogs().any { it.msg == "onMessageReceived - notification is null" })
    }
}
