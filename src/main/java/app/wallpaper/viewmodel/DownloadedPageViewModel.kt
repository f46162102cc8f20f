/*
 * Exposes the downloaded images as LiveData read straight from the image DAO of the inherited
 * database.
 */
package app.wallpaper.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import app.wallpaper.db.ImageEntity

class DownloadedPageViewModel(
    application: Application
) : BaseAppViewModel(application) {
    
    val downloadedImages: LiveData<List<ImageEntity>> = database.appDatabase.imageDao().getDownloadedImages()
}
