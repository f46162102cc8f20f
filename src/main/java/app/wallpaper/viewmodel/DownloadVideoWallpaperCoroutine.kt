/*
 * Passes the image's video URL to the view model's downloadWallpaper.
 */
package app.wallpaper.viewmodel

class DownloadVideoWallpaperCoroutine(private val viewModel: PreviewViewModel) {

	suspend fun run() {
		viewModel.downloadWallpaper(viewModel.image.videoUrl, true)
	}
}
