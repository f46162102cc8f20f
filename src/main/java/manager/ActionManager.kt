/*
 * Process-wide single instance that forwards each action, with its fromAction flag, to
 * AdsManager.show.
 */
package manager

import ads.AdsManager
import android.app.Activity

/** Reports user actions (setting a wallpaper) to the ads manager, which may show an interstitial. */
class ActionManager private constructor() {

    fun onAction(activity: Activity, fromAction: Boolean) {
        AdsManager.getInstance().show(activity, fromAction)
    }

    companion object {
        /**
         * Created eagerly with the companion, so getInstance never returns null.
         */
        private val instance = ActionManager()

        @JvmStatic
        fun getInstance(): ActionManager = instance
    }
}
