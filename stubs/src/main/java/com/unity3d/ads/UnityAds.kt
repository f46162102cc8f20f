/*
 * isInitialized turns true as soon as initialize runs; the real SDK starts asynchronously.
 */
package com.unity3d.ads

import android.app.Activity
import android.content.Context
import android.util.Log

/**
 * Stand-in for the Unity Ads SDK (com.unity3d.ads:unity-ads is not served here). Ad services are
 * not rebuilt: it shows nothing real, it only logs the calls the app makes.
 */
object UnityAds {
    private var initialized = false

    @JvmStatic
    fun initialize(context: Context, gameId: String, testMode: Boolean) {
        initialized = true
        Log.i("UnityAds", "stand-in initialize - gameId: $gameId - testMode: $testMode")
    }

    @JvmStatic
    fun isInitialized(): Boolean = initialized

    @JvmStatic
    fun show(activity: Activity, placementId: String) {
        Log.i("UnityAds", "stand-in show - placementId: $placementId (no ad is shown)")
    }
}
