/*
 * Keeps one repeating alarm in line with the auto-changer settings; because the settings are read
 * at call time, startAlarms has to run again after either the switch or the interval changes.
 */
package util

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import app.wallpaper.db.SettingsStore
import com.lanberia.app.wallpaper.newyear.R
import com.lanberia.app.wallpaper.service.AlarmReceiver

/** Schedules the auto wallpaper changer's alarm. */
object AssetReader {

    /**
     * With the changer on, (re)schedules the repeating ALARM broadcast to AlarmReceiver every
     * chosen interval (time_interval_index into R.array.time_interval_minutes); with it off,
     * cancels it.
     */
    @JvmStatic
    fun startAlarms(context: Context) {
        val settings = SettingsStore.getInstance(context)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, AlarmReceiver::class.java).setAction("com.lanberia.app.wallpaper.newyear.ALARM")
        // The same context, request code, action and component are used every time, so cancel and
        // setRepeating both address the one existing alarm. FLAG_IMMUTABLE is required for
        // PendingIntents on Android 12 and later.
        val pendingIntent = PendingIntent.getBroadcast(
            context, AlarmReceiver.requestCode, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        if (!settings.getIsAutoChangerEnabled()) {
            alarmManager.cancel(pendingIntent)
            return
        }
        // An index outside the array throws ArrayIndexOutOfBoundsException.
        val minutes = context.resources.getIntArray(R.array.time_interval_minutes)[settings.getTimeIntervalIndex()]
        // Long arithmetic avoids Int overflow. For example, 15 minutes gives 900000 ms, so the
        // first alarm fires 15 minutes from now and then every 15 minutes.
        val interval = minutes * 60_000L
        alarmManager.setRepeating(
            AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, interval, pendingIntent
        )
    }
}
