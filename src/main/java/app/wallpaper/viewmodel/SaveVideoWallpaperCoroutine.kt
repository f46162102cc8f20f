/*
 * Saves the view model's current video wallpaper to storage and reports the result through
 * viewModel.events. If the image has a content URI that resolves to exactly one row, it marks the
 * image downloaded and posts state 1 with the stored path. Otherwise it clears the stored URI and
 * copies the cached video file to storage. Any exception is logged and posted as state 2.
 */
package app.wallpaper.viewmodel

import android.app.Application
import android.database.Cursor
import android.net.Uri
import android.util.Log
import model.DownloadState
import logging.CallerStackUtil
import logging.ErrorLogger

class SaveVideoWallpaperCoroutine(private val viewModel: PreviewViewModel) {

	suspend fun run() {
		try {
			var application = viewModel.getApplication<Application>()
			var image = viewModel.imageLiveData.value ?: return
			image.uri?.let { uri ->
				var cursor : Cursor? = application.contentResolver.query(Uri.parse(uri), null, null, null, null)
				cursor.use { cursor ->
					var msg = "saveWallpaper - cursor.count: " + cursor?.count + " -- " + uri;
					var stacktrace = Throwable().stackTrace
					var className = stacktrace[2].className
					if (className == null) {
						className = "null"
					} else {
						className = className.substringAfterLast(".")
					}
					Log.d("WALL_newyear#" + className, msg)
					if (cursor != null && cursor.count == 1 && cursor.moveToFirst()) {
						viewModel.database.setDownloaded(image.name, true)
						// The leading /storage/emulated/0/ prefix is removed so the extra holds a
						// path relative to that root.
						var path = cursor.getString(cursor.getColumnIndex("_data"))
						var downloadActionState = DownloadState(1)
						downloadActionState.extras.putString("key_wallpaper_storage_path", path.replace("/storage/emulated/0/", ""))
						downloadActionState.extras.putString("key_wallpaper_title", image.title + ".mp4")
						downloadActionState.extras.putString("key_wallpaper_uri", image.uri)
						viewModel.events.postValue(downloadActionState)
						return
					} else {
						viewModel.database.setDownloadedUri(image.name, null)
					}
				}
			}

			var cacheFile = viewModel.getVideoFile(application)
			// A missing cached video ends the call without posting any event.
			if (!cacheFile.exists()) {
				return
			}
			// An empty storage path in the returned pair means the copy failed.
			var copyResult = PreviewViewModel.copyFileToStorage(viewModel, application, cacheFile, true)
			if (copyResult.first.isEmpty()) {
				viewModel.events.postValue(DownloadState(2))
				return
			}
			viewModel.database.setDownloaded(image.name, true)
			var downloadActionState = DownloadState(1)
			downloadActionState.extras.putString("key_wallpaper_storage_path", copyResult.first)
			// Title and URI extras are added only when the copy produced a URI.
			if (copyResult.second.isNotEmpty()) {
				downloadActionState.extras.putString("key_wallpaper_title", image.title + ".mp4")
				downloadActionState.extras.putString("key_wallpaper_uri", copyResult.second)
			}
			viewModel.events.postValue(downloadActionState)
		} catch (e: java.lang.Exception) {
			ErrorLogger.log("WALL_newyear#", CallerStackUtil.stackTrace("saveWallpaper", "msg")[2].className?.substringAfterLast(".") ?: "null", "saveWallpaper", e)
			viewModel.events.postValue(DownloadState(2))
		}
	}
}
