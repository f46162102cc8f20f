/*
 * Seeds default category preference values, fetches the remote config and applies it: a new image
 * time goes through MainViewModel.changeImageTime, a higher category version starts
 * LoadCategoriesJob, and any newer image-category id starts LoadImagesCoroutine, both on
 * Dispatchers.IO in the view model scope. Ad and dialog flags are then copied into preferences.
 * Any exception is logged and skips the remaining steps.
 */
package app.wallpaper.viewmodel

import android.util.Log
import androidx.lifecycle.viewModelScope
import app.wallpaper.network.ApiService
import app.wallpaper.network.RetrofitClient
import app.wallpaper.util.CallerStackUtil
import app.wallpaper.util.ErrorLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoadConfigJob(private val viewModel: MainViewModel) {
    
    fun run() {
        try {
            for ((key, value) in CategoryIdMap.getDefaults()) {
                // Only keys reading -1 get a default, so stored values survive; this runs before
                // the network call, so seeding happens even when the fetch fails.
                if (viewModel.settings.getPreferenceInt(key) == -1) {
                    viewModel.settings.setPreferenceInt(key, value)
                }
            }
            
            RetrofitClient.init()
            val apiService = RetrofitClient.retrofit.create(ApiService::class.java)
            // Blocking call, so run() must be called off the main thread; a null body returns
            // before any other setting changes.
            val config = apiService.getConfig().execute().body()
            
            if (config == null) {
                val msg = "loadConfig - configResponse is null"
                Log.e("WALL_newyear#" + Throwable().stackTrace[2].className?.substringAfterLast('.'), msg)
                return
            }
            
            val msg2 = "loadConfig - config: $config"
            Log.d("WALL_newyear#" + Throwable().stackTrace[2].className?.substringAfterLast('.'), msg2)
            
            if (config.getImageTime() != viewModel.settings.getImageTime()) {
                MainViewModel.changeImageTime(viewModel, config.getImageTime())
            }
            
            // A missing stored version reads as 1, so a config version of 2 or more starts a
            // category load on first run.
            if (config.getCategoryVersion() > viewModel.settings.preferences.getInt("key_category_version", 1)) {
                // Captured before launching, so the job saves exactly the version that was
                // compared.
                val categoryVersion = config.getCategoryVersion()
                viewModel.viewModelScope.launch(Dispatchers.IO) {
                    LoadCategoriesJob(viewModel, categoryVersion).run()
                }
            }
            
            // Images need reloading as soon as any category id from the config is newer than the stored one
            var hasUpdatedIds = false
            val iterator = config.getImageCategories().entries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                val key = entry.key
                val configId = entry.value
                // Once true the flag stays true; for example, a stored 3 against config 4 for any
                // key sets it.
                if (hasUpdatedIds || viewModel.settings.getPreferenceInt(key) < configId) {
                    hasUpdatedIds = true
                }
            }
            
            if (hasUpdatedIds) {
                val imageCategories = config.getImageCategories()
                viewModel.viewModelScope.launch(Dispatchers.IO) {
                    // Receives the whole category map, not only the keys that were newer.
                    LoadImagesCoroutine(viewModel, imageCategories).run()
                }
            }
            
            // These values are written on every successful fetch, each through its own editor and
            // asynchronous apply().
            val platform = config.getPlatform()
            val editor2 = viewModel.settings.preferences.edit()
            editor2.putString("ads_platform", platform)
            editor2.apply()
            val editor3 = viewModel.settings.preferences.edit()
            editor3.putLong("ads_limit_time", config.getLimitTime())
            editor3.apply()
            val editor4 = viewModel.settings.preferences.edit()
            editor4.putBoolean("show_vote_dialog", config.getShowVoteDialog())
            editor4.apply()
            val editor5 = viewModel.settings.preferences.edit()
            editor5.putBoolean("show_ads_first", config.getShowAdsFirst())
            editor5.apply()
            val editor6 = viewModel.settings.preferences.edit()
            editor6.putBoolean("realtime_updated_image", config.getRealtimeUpdated())
            editor6.apply()
        } catch (e: Exception) {
            ErrorLogger.log(
                "WALL_newyear#",
                CallerStackUtil.getStackTrace("loadConfig")[2].className?.substringAfterLast('.') ?: "null",
                "loadConfig",
                e
            )
        }
    }
}
