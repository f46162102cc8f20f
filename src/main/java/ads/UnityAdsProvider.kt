/*
 * Wraps the Unity Ads SDK for one set of ids: initialize starts the SDK with the app id, and
 * showInterstitial shows the interstitial placement.
 */
package ads

import android.app.Activity
import android.content.Context
import com.unity3d.ads.UnityAds

/** Shows interstitials through Unity Ads (a stand-in here, see stubs/). */
class UnityAdsProvider(val appId: String, val interstitialId: String, val bannerId: String) {

    fun initialize(context: Context, platform: String, limitTime: Long) {
        UnityAds.initialize(context, appId, false)
    }

    /** Returns true when an interstitial was handed to the SDK. */
    fun showInterstitial(activity: Activity): Boolean {
        // Until the SDK reports it is initialized, nothing is shown and false is returned, so
        // AdManager keeps its old time.
        if (!UnityAds.isInitialized()) return false
        UnityAds.show(activity, interstitialId)
        return true
    }
}
