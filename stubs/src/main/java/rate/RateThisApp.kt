/*
 * Both helpers save through apply, which writes asynchronously; askLater resets only the stored
 * counters, not the installDate and launchTimes fields.
 */
package rate

import android.app.Dialog
import android.content.Context
import java.lang.ref.WeakReference
import java.util.Date

/**
 * Stand-in for the RateThisApp library (io.github.kobakei:ratethisapp is not served here), with the
 * members the app's rating flow in MainActivity uses: the state of the rate-this-app prompt, kept
 * in the "RateThisApp" preferences (keys rta_*).
 */
object RateThisApp {
    /** Show after criteriaInstallDays days (from install and from "later") or criteriaLaunchTimes launches. */
    class Config(val criteriaInstallDays: Int, val criteriaLaunchTimes: Int)

    lateinit var config: Config
    var installDate = Date()
    var launchTimes = 0
    var optOut = false
    var askLaterDate = Date()
    var dialogRef: WeakReference<out Dialog>? = null

    internal fun setOptOut(context: Context, optOut: Boolean) {
        context.getSharedPreferences("RateThisApp", 0).edit().putBoolean("rta_opt_out", optOut).apply()
        this.optOut = optOut
    }

    /** "Later": counting starts over and the ask-later date is now. */
    internal fun askLater(context: Context) {
        val now = System.currentTimeMillis()
        context.getSharedPreferences("RateThisApp", 0).edit()
            .remove("rta_install_date")
            .remove("rta_launch_times")
            .putLong("rta_ask_later_date", now)
            .apply()
        askLaterDate = Date(now)
    }
}
