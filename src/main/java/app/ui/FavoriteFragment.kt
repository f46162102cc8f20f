/*
 * Shows FavoritePageViewModel's favourite images on the shared selection page; deletion runs
 * FavoriteDeleteSelectedJob on a new thread, off the main thread.
 */
package app.ui

import androidx.lifecycle.ViewModelProvider
import app.wallpaper.viewmodel.FavoriteDeleteSelectedJob
import app.wallpaper.viewmodel.FavoritePageViewModel

/** The favourite images; delete removes the selected ones from the favourites. */
class FavoriteFragment : SelectionPageFragment() {
    override val viewModel by lazy { ViewModelProvider(this).get(FavoritePageViewModel::class.java) }
    override val images get() = viewModel.favoriteImages

    override fun deleteSelectedItems() {
        Thread { FavoriteDeleteSelectedJob(viewModel).run() }.start()
    }
}
