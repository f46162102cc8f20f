/*
 * Starts MainActivity to check the bottom navigation, the rating dialog's launch and day rules,
 * and the interstitial ad time limit. The rating state lives in the "RateThisApp" preferences, and
 * each test writes it before starting the activity to choose whether the dialog shows.
 * RateThisApp.dialogRef is static, so it is cleared in setUp and again before a later start whose
 * dialog is checked. tearDown stops the server and resets singletons.
 */
package com.lanberia.app.wallpaper.activity

import ads.AdTimer
import ads.AdsManager
import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import app.ui.SettingsFragment
import com.lanberia.app.wallpaper.newyear.R
import manager.ActionManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import rate.RateThisApp
import testsupport.StubServerRule
import testsupport.resetSingletons
import testsupport.waitUntil
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val rta get() = app.getSharedPreferences("RateThisApp", 0)
    private lateinit var server: StubServerRule

    @Before
    fun setUp() {
        server = StubServerRule()
        RateThisApp.dialogRef = null
    }

    @After
    fun tearDown() {
        server.stop()
        resetSingletons()
    }

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private fun rateDialog() = RateThisApp.dialogRef?.get() as AlertDialog?

    @Test
    fun mainScreenShowsTheTappedTabsPage() {
        rta.edit().putBoolean("rta_opt_out", true).commit()
        val activity = start()
        val bar = activity.binding.bottomNavigationBar
        // The bar has no home item and 4 children; settings maps to pager page 3 and favourites to
        // page 1.
        assertNull(bar.findViewById<View>(R.id.nav_home))
        assertEquals(4, bar.childCount)
        bar.findViewById<View>(R.id.nav_settings).performClick()
        assertEquals(3, activity.binding.viewPager.currentItem)
        waitUntil { activity.supportFragmentManager.fragments.any { it is SettingsFragment && it.isResumed } }
        bar.findViewById<View>(R.id.nav_favorite).performClick()
        assertEquals(1, activity.binding.viewPager.currentItem)
        assertNull(rateDialog())
    }

    @Test
    fun rateDialogShowsOnTheFifthLaunchAndLaterStartsOver() {
        // The launch count is set to 4 with today's install date, so this start is the fifth
        // launch and shows the dialog.
        rta.edit().putLong("rta_install_date", System.currentTimeMillis()).putInt("rta_launch_times", 4).commit()
        start()
        val dialog = rateDialog()!!
        assertTrue(dialog.isShowing)
        // The negative button means later: it records an ask-later date and removes the launch
        // count without opting out.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitUntil { !dialog.isShowing }
        assertTrue(rta.getLong("rta_ask_later_date", 0) > 0)
        assertFalse(rta.contains("rta_launch_times"))
        assertFalse(rta.getBoolean("rta_opt_out", false))
    }

    @Test
    fun rateDialogWaitsForTheDaysAndNeverReturnsAfterNo() {
        val now = System.currentTimeMillis()
        rta.edit().putLong("rta_install_date", now).commit()
        start()
        // Installed today, the dialog stays hidden.
        assertNull(rateDialog())
        rta.edit().putLong("rta_install_date", now - TimeUnit.DAYS.toMillis(4)).commit()
        start()
        // Four days after install the dialog shows, and its neutral button opts out for good.
        rateDialog()!!.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        waitUntil { rta.getBoolean("rta_opt_out", false) }
        RateThisApp.dialogRef = null
        // Even 20 launches bring no dialog back once opted out.
        rta.edit().putInt("rta_launch_times", 20).commit()
        start()
        assertNull(rateDialog())
    }

    @Test
    fun interstitialOnlyWhenLimitTimeHasPassed() {
        val ads = AdsManager.getInstance()
        assertTrue(ads.providers.containsKey("unity"))
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val timer = AdTimer.get()
        // The last ad time is set to half the limit ago, so show must leave the timer untouched.
        val recent = System.currentTimeMillis() - ads.limitTime / 2
        timer.time = recent
        ActionManager.getInstance().onAction(activity, true)
        ads.show(activity, false)
        assertEquals(recent, timer.time)
        // One millisecond past the limit, show runs and resets the timer to about now, checked
        // within 5 seconds.
        timer.time = System.currentTimeMillis() - ads.limitTime - 1
        ads.show(activity, false)
        assertTrue(System.currentTimeMillis() - timer.time < 5000)
    }
}
