/*
 * Exposes the favorite images as LiveData read from the image DAO of the inherited database.
 */
package app.wallpaper.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import app.wallpaper.db.ImageEntity

class FavoritePageViewModel(
    application: Application
) : BaseAppViewModel(application) {
    
    val favoriteImages: LiveData<List<ImageEntity>> = database.appDatabase.imageDao().getFavoriteImages()
}
