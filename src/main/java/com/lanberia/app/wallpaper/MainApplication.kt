/*
 * Application entry point that, on process start, applies the stored night-mode setting and sets
 * up the ad layer. It registers a Unity config under the "unity" key and reads the stored ad
 * platform and display interval. It builds and initializes a provider only when the chosen
 * platform maps to a UnityAdsConfig. It also keeps a static reference to itself so code without a
 * Context can reach the application context.
 */
package com.lanberia.app.wallpaper

import ads.AdsManager
import ads.UnityAdsConfig
import ads.UnityAdsProvider
import android.app.Application
import android.content.Context
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import app.wallpaper.db.SettingsStore
import com.lanberia.app.wallpaper.newyear.R

class MainApplication : Application() {

    companion object {

        /**
         * Assigned in the constructor, so getContext works from the moment the Application object
         * exists; reading it before that throws because the property is lateinit.
         */
        private lateinit var mInstance: MainApplication

        @JvmStatic
        fun getContext(): Context {
            return mInstance.applicationContext
        }
    }

    init {
        mInstance = this
    }

    override fun onCreate() {
        super.onCreate()

        val settings = SettingsStore.getInstance(this)
        // The default of -1 is AppCompatDelegate's follow-system mode, used when no theme was ever
        // saved.
        AppCompatDelegate.setDefaultNightMode(settings.preferences.getInt("key_theme", -1))

        // UnityAds
        val unityPlatform = "unity"
        val unityConfig = UnityAdsConfig(
            getString(R.string.unity_id),
            getString(R.string.unity_interstitial_id),
            getString(R.string.unity_banner_id)
        )

        AdsManager.getInstance().configs[unityPlatform] = unityConfig

        val adManager = AdsManager.getInstance()
        // The stored name picks the provider; if it names a platform without a UnityAdsConfig
        // entry, no provider is created or initialized below.
        val adsPlatform = settings.preferences.getString("ads_platform", unityPlatform) ?: unityPlatform

        val adsTime = settings.preferences.getLong("ads_limit_time", 120000L)
        val currentTime = System.currentTimeMillis()

        // A non-positive stored limit falls back to the default interval
        adManager.limitTime = if (adsTime > 0) adsTime else 120000L
        adManager.currentPlatform = adsPlatform

        val platformConfig = adManager.configs[adsPlatform]
        if (platformConfig is UnityAdsConfig) {
            adManager.providers[adsPlatform] = UnityAdsProvider(
                platformConfig.appId,
                platformConfig.interstitialId,
                platformConfig.bannerId
            )
            adManager.providers[adsPlatform]?.initialize(this, adsPlatform, adsTime)
        }

        val runtimeMillis = System.currentTimeMillis() - currentTime
        val message = "init - adPlatform: $adsPlatform - time: $adsTime - runtime: $runtimeMillis"
        // Tag is the simple name of the class found two frames up the stack
        val className = Throwable().stackTrace[2].className
        Log.i(
            "WALL_newyear#" + className?.let { it.substring(it.lastIndexOf(".") + 1) },
            message
        )
    }
}
