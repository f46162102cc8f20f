/*
 * Sets up the app's main screen. Creating the view model starts a config load on an IO coroutine,
 * then the layout is inflated and a pager and a bottom navigation bar are wired up. When the
 * "show_vote_dialog" preference is true, launch and install data for a rating prompt is kept in
 * the "RateThisApp" shared preferences and copied into RateThisApp. A rating dialog is built from
 * that data when the criteria are met. The binding, view model and adapter are lazy and are first
 * touched inside onCreate, and the page callback registered there is removed in onDestroy.
 */
package com.lanberia.app.wallpaper.activity

import adapter.MainPagerAdapter
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.viewpager2.widget.ViewPager2
import com.lanberia.app.wallpaper.newyear.R
import databinding.ActivityMainBinding
import dialog.DialogBuilder
import java.lang.ref.WeakReference
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import navigation.NavigationListener
import preview.BaseActivity
import rate.RateDialogClickListener
import rate.RateDialogKeyListener
import rate.RateDismissListener
import rate.RateThisApp
import app.wallpaper.viewmodel.LoadConfigJob
import app.wallpaper.viewmodel.MainViewModel

class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Log tag: "WALL_newyear#" followed by the simple name of the current class
        val className = Thread.currentThread().stackTrace[2].className
        Log.d("WALL_newyear#" + className?.substring(className.lastIndexOf(".") + 1), "onCreate")
        super.onCreate(savedInstanceState)
        // First access creates the view model; the job runs off the main thread in viewModelScope,
        // so it is cancelled when the view model is cleared, not when this activity is recreated.
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            LoadConfigJob(viewModel).run()
        }
        setContentView(binding.root)
        binding.viewPager.apply {
            // ViewPager2 keeps up to five pages on each side of the current one alive.
            offscreenPageLimit = 5
            adapter = this@MainActivity.adapter
            registerOnPageChangeCallback(pageChangeListener)
            // Swiping is off, so the user cannot drag between pages.
            isUserInputEnabled = false
        }
        binding.bottomNavigationBar.apply {
            removeView(binding.navHome)
            setTypeface(ResourcesCompat.getFont(this@MainActivity, R.font.app_font))
            setNavigationChangeListener(NavigationListener(this@MainActivity))
        }

        if (viewModel.pref.preferences.getBoolean("show_vote_dialog", true)) {
            // The two values are read below as criteriaLaunchTimes and criteriaInstallDays.
            RateThisApp.config = RateThisApp.Config(3, 5)
            // Record the install date and count this launch
            val sharedPreferences = getSharedPreferences("RateThisApp", 0)
            val editor = sharedPreferences.edit()
            // The install date is written only while the stored value is the 0 default; if the
            // package lookup fails, the current time is used.
            if (sharedPreferences.getLong("rta_install_date", 0L) == 0L) {
                var date = Date()
                try {
                    val packageInfo = packageManager.getPackageInfo(packageName, 0)
                    date = Date(packageInfo.firstInstallTime)
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
                editor.putLong("rta_install_date", date.time)
                date.toString()
            }
            // The count goes up on every creation of this activity while the preference is true,
            // recreations included.
            editor.putInt("rta_launch_times", sharedPreferences.getInt("rta_launch_times", 0) + 1)
            // apply() updates the in-memory preferences at once, so the reads below already see
            // the new count and date.
            editor.apply()
            RateThisApp.installDate = Date(sharedPreferences.getLong("rta_install_date", 0L))
            RateThisApp.launchTimes = sharedPreferences.getInt("rta_launch_times", 0)
            RateThisApp.optOut = sharedPreferences.getBoolean("rta_opt_out", false)
            // With no stored ask-later date this is the epoch, so that check never holds the
            // dialog back.
            RateThisApp.askLaterDate = Date(sharedPreferences.getLong("rta_ask_later_date", 0L))
            // Re-reads the stored rating state; the values are not used
            val statusPreferences = getSharedPreferences("RateThisApp", 0)
            Date(statusPreferences.getLong("rta_install_date", 0L)).toString()
            statusPreferences.getInt("rta_launch_times", 0)
            statusPreferences.getBoolean("rta_opt_out", false)
            // Opt-out means no dialog, and reaching criteriaLaunchTimes launches means show it.
            // Below that count, the dialog shows only if both the install date and the ask-later
            // date are at least criteriaInstallDays old. For example, a criteriaInstallDays of 5
            // gives a threshold of 432,000,000 ms, so an install two days old keeps the dialog
            // hidden.
            val shouldShowDialog = if (!RateThisApp.optOut) {
                if (RateThisApp.launchTimes < RateThisApp.config.criteriaLaunchTimes) {
                    val threshold = TimeUnit.DAYS.toMillis(RateThisApp.config.criteriaInstallDays.toLong())
                    !(Date().time - RateThisApp.installDate.time < threshold
                            || Date().time - RateThisApp.askLaterDate.time < threshold)
                } else {
                    true
                }
            } else {
                false
            }
            if (shouldShowDialog) {
                val builder = DialogBuilder(
                    this,
                    R.style.ThemeOverlay_App_MaterialAlertDialog
                )
                val dialogRef = RateThisApp.dialogRef
                // A new dialog is built only when none is held or the held one was already
                // collected; the weak reference keeps the static holder from keeping it alive.
                if (dialogRef == null || dialogRef.get() == null) {
                    builder.setTitle(R.string.rta_dialog_title)
                    builder.setMessage(R.string.rta_dialog_message)
                    builder.setCancelable(true)
                    // The int tells the buttons apart: 0 positive, 1 negative, 2 neutral.
                    builder.setPositiveButton(R.string.rta_dialog_ok, RateDialogClickListener(this, 0))
                    builder.setNegativeButton(
                        R.string.rta_dialog_cancel,
                        RateDialogClickListener(this, 1)
                    )
                    builder.setNeutralButton(R.string.rta_dialog_no, RateDialogClickListener(this, 2))
                    builder.setOnDismissListener(RateDismissListener(this))
                    builder.setOnKeyListener(RateDialogKeyListener)
                    RateThisApp.dialogRef = WeakReference(builder.create())
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.viewPager.unregisterOnPageChangeCallback(pageChangeListener)
    }

    /**
     * Inflated on first use in onCreate and public so other classes can reach the views.
     */
    val binding by lazy {
        ActivityMainBinding.inflate(layoutInflater)
    }

    private val viewModel by lazy {
        // ViewModelProvider returns the same MainViewModel across configuration changes of this
        // activity.
        ViewModelProvider(this)[MainViewModel::class.java]
    }

    private val adapter by lazy {
        MainPagerAdapter(this)
    }

    /**
     * A single instance, so onDestroy unregisters the same object that onCreate registered.
     */
    private val pageChangeListener = PageChangeListener()

    class PageChangeListener : ViewPager2.OnPageChangeCallback() {

        override fun onPageSelected(position: Int) {

        }
    }

    companion object {
        const val DEFAULT_INT = 0
    }
}
