/*
 * One listener class serves every preview button and branches on the code it was given at
 * construction. Downloads and image sharing run on the IO dispatcher in the view model's scope, so
 * they are cancelled when the view model is cleared. Image sharing switches back to Main before it
 * starts the share. The image wallpaper dialog reports back to the activity, which is its mode
 * listener.
 */
package preview

import android.app.Application
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.view.View
import androidx.lifecycle.viewModelScope
import app.ui.ModeDialog
import app.wallpaper.viewmodel.DownloadImageWallpaperCoroutine
import app.wallpaper.viewmodel.SaveVideoWallpaperCoroutine
import com.lanberia.app.wallpaper.activity.PreviewActivity
import com.lanberia.app.wallpaper.activity.VideoPreviewActivity
import com.lanberia.app.wallpaper.service.LiveWallpaperService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Click codes of both previews: 0 toggle controls, 1 back, 2 download, 3 favourite, 4 share,
 * 5 set as wallpaper (image: destination dialog; video: the system's live-wallpaper chooser).
 */
class PreviewClickListener(private val activity: BasePreviewActivity, private val code: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        val viewModel = activity.viewModel
        val app = viewModel.getApplication<Application>()
        // The activity type decides video handling, and every other BasePreviewActivity is treated
        // as an image preview.
        val isVideo = activity is VideoPreviewActivity
        when (code) {
            0 -> activity.toggleSystemUi()
            1 -> activity.onBackPressed()
            // While a permission check is still needed nothing starts; PermissionResultCallback
            // sends code 2 again once permission is granted.
            2 -> if (!activity.needToCheckPermission()) {
                viewModel.viewModelScope.launch(Dispatchers.IO) {
                    if (isVideo) SaveVideoWallpaperCoroutine(viewModel).run()
                    else DownloadImageWallpaperCoroutine(viewModel).run()
                }
            }
            // Uses the latest LiveData value, falls back to the launch item while none has
            // arrived, and flips its favourite flag.
            3 -> viewModel.setFavorite(!(viewModel.imageLiveData.value ?: activity.wallpaperItem).isFavorite)
            4 -> if (isVideo) {
                viewModel.shareWallpaper(activity, viewModel.getVideoFile(app), "video/mp4")
            } else {
                viewModel.viewModelScope.launch(Dispatchers.IO) {
                    val file = viewModel.getImageCacheFile(app)
                    // Downloads only when no cached copy exists, so repeated shares reuse the same
                    // file.
                    if (!file.exists()) viewModel.downloadImageToFile(app, file)
                    withContext(Dispatchers.Main) { viewModel.shareWallpaper(activity, file, "image/*") }
                }
            }
            5 -> if (activity is PreviewActivity) {
                ModeDialog(activity).apply { listener = activity }.show()
            } else {
                // apply() updates the in-memory preferences at once, so the path can be read
                // before the chooser opens.
                viewModel.settings.preferences.edit()
                    .putString("key_live_wallpaper_path", viewModel.getVideoFile(app).absolutePath).apply()
                val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).putExtra(
                    WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    ComponentName(activity, LiveWallpaperService::class.java)
                )
                activity.startActivityForResult(intent, 100001)
            }
        }
    }
}
