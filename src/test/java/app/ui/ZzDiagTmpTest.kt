package app.ui

import android.app.AlarmManager
import android.app.Application
import android.content.Context
import android.os.SystemClock
import androidx.test.core.app.ApplicationProvider
import app.wallpaper.db.SettingsStore
import com.lanberia.app.wallpaper.activity.AutoWallpaperChangerActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ZzDiagTmpTest {
    @Test
    fun diag() {
        val app: Application = ApplicationProvider.getApplicationContext()
        val prefs = app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE)
        val inst = SettingsStore::class.java.getDeclaredField("instance").apply { isAccessible = true }
        System.err.println("DIAG start instance=" + inst.get(null) + " prefs=" + prefs + " all=" + prefs.all)
        val activity = Robolectric.buildActivity(AutoWallpaperChangerActivity::class.java).setup().get()
        val s = inst.get(null) as SettingsStore?
        System.err.println("DIAG after setup instance=" + s + " sprefs=" + s?.preferences + " same=" + (s?.preferences === prefs) + " elapsed=" + SystemClock.elapsedRealtime())
        activity.binding.actionOnOff.performClick()
        val am = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        System.err.println("DIAG enabled=" + s?.getIsAutoChangerEnabled() + " prefs=" + prefs.getBoolean("auto_wallpaper_changer", false) + " alarms=" + shadowOf(am).scheduledAlarms + " next=" + shadowOf(am).peekNextScheduledAlarm() + " actAM=" + (activity.application.getSystemService(Context.ALARM_SERVICE) === am))
        util.AssetReader.startAlarms(app)
        System.err.println("DIAG2 alarms=" + shadowOf(am).scheduledAlarms)
        val pi = android.app.PendingIntent.getBroadcast(app, 0, android.content.Intent("x"), android.app.PendingIntent.FLAG_IMMUTABLE)
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000000, 1000000, pi)
        System.err.println("DIAG3 alarms=" + shadowOf(am).scheduledAlarms + " shadow=" + shadowOf(am).javaClass)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        System.err.println("DIAG4 alarms=" + shadowOf(am).scheduledAlarms)
    }
}
