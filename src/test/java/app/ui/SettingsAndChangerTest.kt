/*
 * Checks the settings page rows and the automatic wallpaper changer. Each settings row's click is
 * followed to the intent, dialog, toast or preference it produces. The changer screen's switch,
 * interval and source choices are followed to stored preferences and to AlarmManager state through
 * its shadow. The alarm and boot broadcasts are fired to see a wallpaper set and the alarm
 * scheduled again. setUp opts out of the rating dialog so it can't cover MainActivity, and
 * tearDown restores night mode because setDefaultNightMode applies to the whole process.
 */
package app.ui

import android.app.AlarmManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.test.core.app.ApplicationProvider
import app.wallpaper.db.AppDatabase
import com.lanberia.app.wallpaper.activity.AutoWallpaperChangerActivity
import com.lanberia.app.wallpaper.activity.MainActivity
import com.lanberia.app.wallpaper.newyear.R
import com.lanberia.app.wallpaper.service.AlarmReceiver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBroadcastPendingResult
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.StubServerRule
import testsupport.io
import testsupport.resetSingletons
import testsupport.waitForSeed
import testsupport.waitUntil
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsAndChangerTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * This is the default shared preferences file, named after the package name plus
     * "_preferences".
     */
    private val prefs get() = app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE)
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private lateinit var server: StubServerRule

    @Before
    fun setUp() {
        server = StubServerRule()
        // With rta_opt_out set, the rating dialog doesn't appear when MainActivity starts.
        app.getSharedPreferences("RateThisApp", 0).edit().putBoolean("rta_opt_out", true).commit()
    }

    @After
    fun tearDown() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        server.stop()
        resetSingletons()
    }

    @Test
    fun settingsRowsRunTheirActions() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.binding.bottomNavigationBar.findViewById<View>(R.id.nav_settings).performClick()
        var page: SettingsFragment? = null
        // The settings page is chosen once it has a view, since the pager may create it only after
        // the tab click.
        waitUntil { page = activity.supportFragmentManager.fragments.filterIsInstance<SettingsFragment>().firstOrNull { it.view != null }; page != null }
        val b = page!!.binding
        // Each nextStartedActivity call takes one recorded intent, so the reads below must follow
        // the order of the clicks.
        val started = shadowOf(activity)

        b.autoChanger.performClick()
        assertEquals(AutoWallpaperChangerActivity::class.java.name, started.nextStartedActivity.component!!.className)
        b.privacyPolicy.performClick()
        assertEquals(server.baseUrl + "newyear/v1/privacy_policy.html", started.nextStartedActivity.dataString)
        b.shareApp.performClick()
        assertEquals(Intent.ACTION_CHOOSER, started.nextStartedActivity.action)
        // Clicking the row, not the switch, both checks the switch and stores key_pagination.
        b.pagination.performClick()
        assertTrue(b.paginationSwitch.isChecked)
        assertTrue(prefs.getBoolean("key_pagination", false))

        b.aboutUs.performClick()
        val about = ShadowDialog.getLatestDialog()
        assertTrue(about.isShowing)
        assertEquals(app.getString(R.string.version, "1.0.0"), about.findViewById<TextView>(R.id.version).text.toString())
        about.dismiss()

        // With checkActivities on, intents that no activity resolves fail, so the rate and
        // feedback rows fall back to their toasts.
        shadowOf(app).checkActivities(true)
        b.rateApp.performClick()
        assertEquals(app.getString(R.string.unable_to_find_market_app), ShadowToast.getTextOfLatestToast())
        b.feedback.performClick()
        assertEquals(app.getString(R.string.no_email), ShadowToast.getTextOfLatestToast())

        b.theme.performClick()
        val themes = ShadowDialog.getLatestDialog()
        assertTrue(themes.isShowing)
        // Picking dark closes the dialog, stores MODE_NIGHT_YES under key_theme and applies it as
        // the default night mode.
        themes.findViewById<View>(R.id.theme_dark).performClick()
        assertFalse(themes.isShowing)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, prefs.getInt("key_theme", -1))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun changerStoresChoicesAndSchedulesOrCancelsTheAlarm() {
        val activity = Robolectric.buildActivity(AutoWallpaperChangerActivity::class.java).setup().get()
        val b = activity.binding
        // The fake view is visible while the changer is off and hidden once it is on.
        assertEquals(View.VISIBLE, b.fakeView.visibility)
        // The default interval shown is index 2 of time_interval_values.
        assertEquals(app.resources.getStringArray(R.array.time_interval_values)[2], b.timeIntervalText.text.toString())

        b.actionOnOff.performClick()
        assertTrue(prefs.getBoolean("auto_wallpaper_changer", false))
        assertEquals(View.GONE, b.fakeView.visibility)
        // Turning the changer on schedules a repeating alarm every 60 minutes, the interval at
        // index 2, whose broadcast intent carries the app's ALARM action.
        val alarm = alarms.peekNextScheduledAlarm()!!
        assertEquals(60 * 60_000L, alarm.intervalMs)
        assertEquals("com.lanberia.app.wallpaper.newyear.ALARM", shadowOf(alarm.operation).savedIntent.action)

        // The dropdown listener is called directly with position 0 and null parent and view. It
        // stores index 0 and reschedules the alarm at 15 minutes.
        b.timeIntervalText.onItemClickListener.onItemClick(null, null, 0, 0)
        assertEquals(0, prefs.getInt("time_interval_index", -1))
        assertEquals(15 * 60_000L, alarms.peekNextScheduledAlarm()!!.intervalMs)

        // Choosing downloaded stores source type 2 and swaps in DownloadedFragment with
        // key_auto_selection, so items there can't open previews.
        b.radioDownloaded.performClick()
        waitUntil { activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is DownloadedFragment }
        assertEquals(2, prefs.getInt("auto_wallpaper_type", -1))
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.requireArguments().getBoolean("key_auto_selection"))

        // Turning the changer off clears the flag and cancels the alarm.
        b.actionOnOff.performClick()
        assertFalse(prefs.getBoolean("auto_wallpaper_changer", false))
        assertNull(alarms.peekNextScheduledAlarm())
    }

    @Test
    @Config(shadows = [WallpaperShadow::class])
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun alarmSetsAFavouriteAsWallpaperAndLogsIt() {
        val dao = AppDatabase.getInstance(app).appDatabase.imageDao()
        waitForSeed(app)
        io { dao.updateImageStarred("1001", true, System.currentTimeMillis()) }
        // Source type 1 is set while 1001 is the only starred image, so the wallpaper can only
        // come from 1001.
        prefs.edit().putBoolean("auto_wallpaper_changer", true).putInt("auto_wallpaper_type", 1).commit()
        util.AssetReader.startAlarms(app)
        val log = File(app.filesDir, "log.txt")
        // The old log is deleted so that only this run's entry is checked.
        log.delete()
        // Sending the alarm's PendingIntent delivers the broadcast to the registered
        // AlarmReceiver.
        alarms.peekNextScheduledAlarm()!!.operation!!.send()
        val receiver = shadowOf(app).registeredReceivers.first { it.broadcastReceiver is AlarmReceiver }.broadcastReceiver
        // wentAsync means the receiver called goAsync, so its work continues after onReceive
        // returns.
        waitUntil { shadowOf(receiver).wentAsync() }
        // The broadcast is finished only once the wallpaper is set and logged.
        val finished = Shadow.extract<ShadowBroadcastPendingResult>(shadowOf(receiver).originalPendingResult).future
        waitUntil { finished.isDone }
        assertTrue(log.readText().contains("1001"))
        // Both the home screen and the lock screen received a bitmap.
        assertNotNull(WallpaperShadow.system)
        assertNotNull(WallpaperShadow.lock)
    }

    @Test
    fun bootReschedulesTheAlarm() {
        // No interval index is stored, so the boot broadcast must reschedule at the 60-minute
        // default.
        prefs.edit().putBoolean("auto_wallpaper_changer", true).commit()
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        waitUntil { alarms.peekNextScheduledAlarm() != null }
        assertEquals(60 * 60_000L, alarms.peekNextScheduledAlarm()!!.intervalMs)
    }
}
