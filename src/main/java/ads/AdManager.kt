/*
 * Process-wide singleton whose show call asks the provider of the current platform for an
 * interstitial. The time is written to the shared AdTimer only when the provider reports success,
 * so a failed attempt does not start the wait.
 */
package ads

import android.app.Activity

/**
 * Holds the ad platforms (configs, providers) and shows an interstitial of the current platform
 * at most once per limitTime (ms), timed by AdTimer.
 */
class AdManager private constructor() {
    val configs = HashMap<String, Any>()
    val providers = HashMap<String, UnityAdsProvider>()
    var limitTime = 120000L
    var currentPlatform = "unity"

    /** fromAction: true when a user action (setting a wallpaper) asks; it does not change the rule. */
    fun show(activity: Activity, fromAction: Boolean) {
        val timer = AdTimer.get()
        val now = System.currentTimeMillis()
        // Example: with limitTime 120000 and the last ad at t, every call before t + 120000
        // returns without asking the provider.
        if (now - timer.time < limitTime) return
        if (providers[currentPlatform]?.showInterstitial(activity) == true) {
            timer.time = now
        }
    }

    companion object {
        private val instance = AdManager()

        @JvmStatic
        fun getInstance(): AdManager = instance
    }
}
