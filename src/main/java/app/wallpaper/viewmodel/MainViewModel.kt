/*
 * Sets up asset reading and the ad timer on creation, and provides a helper that records an image
 * time preference and refreshes stored image and category data.
 */
package app.wallpaper.viewmodel

import android.app.Application
import androidx.core.content.edit
import ads.AdTimer
import assets.AssetReader
import logging.ErrorLogger
import logging.CallerStackUtil

class MainViewModel(application : Application) : BaseAppViewModel(application) {

	companion object {

		/**
		 * Writes time under key_image_time first. Then, if the DAO returns a first image, it calls
		 * updateTime for that image and re-saves the current category if there is one. Database
		 * errors are only logged, and the preference stays written.
		 */
		fun changeImageTime(viewModel: MainViewModel, time: Long) {
			viewModel.preferences.sharedPreferences.edit {
				putLong("key_image_time", time)
			}
			try {
				var imageEntity = viewModel.database.roomDatabase.imageDao().first()
				if (imageEntity != null) {
					viewModel.database.roomDatabase.imageDao().updateTime(imageEntity.name, imageEntity.time)
					viewModel.database.getCategory()?.let { categoryEntity ->
						viewModel.database.updateCategory(categoryEntity)
					}
				}
			} catch (e: java.lang.Exception) {
				ErrorLogger.log("WALL_newyear#", CallerStackUtil.stackTrace("changeImageTime", "msg")[2].className?.substringAfterLast(".") ?: "null", "changeImageTime", e)
			}
		}
	}

	init {
		AssetReader.init(application)

		// The flag defaults to false, so the timer starts now unless show_ads_first was explicitly
		// set.
		if (!preferences.sharedPreferences.getBoolean("show_ads_first", false)) {
			AdTimer.get().time = System.currentTimeMillis()
		}
	}
}
