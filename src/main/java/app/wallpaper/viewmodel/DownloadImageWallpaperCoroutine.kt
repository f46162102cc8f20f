/*
 * Downloads the view model's current image wallpaper and reports the outcome through
 * viewModel.events. If the image has a content URI that resolves to exactly one row, it posts
 * state 1 with the stored path, name and URI and stops. Otherwise it clears the stored URI and
 * downloads the image to the view model's cache file. It then copies that file to storage, marks
 * the image downloaded and posts state 1. A failed download or copy posts state 2.
 */
package app.wallpaper.viewmodel

import android.app.Application
import android.database.Cursor
import android.net.Uri
import android.util.Log
import model.DownloadState
import logging.ErrorLogger
import tracing.StackTracer

class DownloadImageWallpaperCoroutine(private val viewModel: PreviewViewModel) {

	suspend fun run() {
		var application = viewModel.getApplication<Application>()
		var image = viewModel.imageLiveData.value ?: return
		// A null URI skips the lookup and goes straight to downloading. A query that throws is
		// logged, and the code then falls through to the download as well.
		image.uri?.let { uri ->
			try {
				var cursor : Cursor? = application.contentResolver.query(Uri.parse(uri), null, null, null, null)
				cursor.use {  cursor ->
					var msg = "downloadImageWallpaper - cursor.count: " + cursor?.count;
					var stacktrace = Throwable().stackTrace
					var className = stacktrace[2].className
					if (className == null) {
						className = "null"
					} else {
						className = className.substringAfterLast(".")
					}
					Log.d("WALL_newyear#" + className, msg)
					if (cursor != null && cursor.count == 1 && cursor.moveToFirst()) {
						var path = cursor.getString(cursor.getColumnIndex("_data"))
						var downloadActionState = DownloadState(1)
						// The leading /storage/emulated/0/ prefix is stripped, so the extra holds
						// a path relative to that root.
						downloadActionState.extras.putString("key_wallpaper_storage_path", path.replace("/storage/emulated/0/", ""))
						downloadActionState.extras.putString("key_wallpaper_title", image.name)
						downloadActionState.extras.putString("key_wallpaper_uri", image.uri)
						viewModel.events.postValue(downloadActionState)
						// Because let and use are inline, this return leaves run() itself, after
						// use has closed the cursor.
						return
					} else {
						viewModel.database.setDownloadedUri(image.name, null)
					}
				}
			} catch (e : java.lang.Exception) {
				ErrorLogger.log("WALL_newyear#", StackTracer.stackTrace()[2].className?.substringAfterLast(".") ?: "null", "downloadImageWallpaper", e)
			}
		}

		var cacheFile = viewModel.getImageCacheFile(application)
		if (!PreviewViewModel.downloadImageToFile(viewModel, application, cacheFile)) {
			// A failed download is reported as state 2, like a failed copy.
			viewModel.events.postValue(DownloadState(2))
			return
		}
		var copyResult = PreviewViewModel.copyFileToStorage(viewModel, application, cacheFile, false)
		if (copyResult.first.isEmpty()) {
			viewModel.events.postValue(DownloadState(2))
			return
		}
		var storagePath = copyResult.first

		viewModel.database.setDownloaded(image.name, true)
		var downloadActionState = DownloadState(1)
		downloadActionState.extras.putString("key_wallpaper_storage_path", storagePath)
		// When the copy yields no URI, only the storage path extra is sent.
		if (copyResult.second.isNotEmpty()) {
			downloadActionState.extras.putString("key_wallpaper_title", image.name)
			downloadActionState.extras.putString("key_wallpaper_uri", copyResult.second)
		}
		viewModel.events.postValue(downloadActionState)
	}
}
