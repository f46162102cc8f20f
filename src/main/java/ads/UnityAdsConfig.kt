package ads

/** Unity Ads ids of one platform entry in AdsManager.configs. */
class UnityAdsConfig(val appId: String, val interstitialId: String, val bannerId: String)
