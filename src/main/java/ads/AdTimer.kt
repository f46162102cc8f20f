/*
 * One shared timestamp, read and written by AdManager to space interstitials.
 */
package ads

/** Time (ms) the last interstitial was shown, or the start time when ads must not come first. */
class AdTimer private constructor() {
    var time: Long = 0L

    companion object {
        private val instance = AdTimer()

        @JvmStatic
        fun get(): AdTimer = instance
    }
}
