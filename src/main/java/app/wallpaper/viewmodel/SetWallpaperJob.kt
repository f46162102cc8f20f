/*
 * Sets the wallpaper from a file path by handing the crop rectangle, output size and destination
 * to WallpaperUtils, and reports the outcome as DownloadState codes on the view model's events.
 */
package app.wallpaper.viewmodel

import android.app.Application
import android.graphics.RectF
import app.wallpaper.logging.ErrorLogger
import app.wallpaper.model.DownloadState
import app.wallpaper.util.WallpaperUtils

fun SetWallpaperJob(viewModel: PreviewViewModel,
                 file: String,
                 crop: RectF,
                 outWidth: Int,
                 outHeight: Int,
                 destination: Int) {
    try {
        // state codes: 20 started, 22 succeeded, 21 failed
        viewModel.events.postValue(DownloadState(20))
        // This call blocks; because postValue is used, the job can run on a background thread.
        val success = WallpaperUtils.setWallpaper(viewModel.getApplication<Application>(), file, crop, outWidth, outHeight, destination)
        if (success) {
            viewModel.events.postValue(DownloadState(22))
        } else {
            viewModel.events.postValue(DownloadState(21))
        }
    } catch (ex: Exception) {
        // An exception also ends in code 21, so after code 20 observers always get either 22 or
        // 21.
        val className = Throwable().stackTrace[2].className
        ErrorLogger.log("WALL_newyear#", className?.substringAfterLast('.') ?: "null", "setWallpaper", ex)
        viewModel.events.postValue(DownloadState(21))
    }
}
