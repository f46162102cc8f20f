/*
 * Unfavorites each selected id with the current time as its timestamp, then posts selection mode
 * as off.
 */
package app.wallpaper.viewmodel

class FavoriteDeleteSelectedJob(
    private val viewModel: FavoritePageViewModel
) {
    
    fun run() {
        for ((id, _) in viewModel.selectedItems) {
            viewModel.database.appDatabase.imageDao().updateFavorite(id, false, System.currentTimeMillis())
        }
        viewModel.selectionMode.postValue(false)
    }
}
