/*
 * Shows DownloadedPageViewModel's downloaded images on the shared selection page; deletion runs
 * DownloadedDeleteSelectedJob on a new thread, off the main thread.
 */
package app.ui

import androidx.lifecycle.ViewModelProvider
import app.wallpaper.viewmodel.DownloadedDeleteSelectedJob
import app.wallpaper.viewmodel.DownloadedPageViewModel

/** The downloaded images; delete removes the selected ones from the downloads. */
class DownloadedFragment : SelectionPageFragment() {
    override val viewModel by lazy { ViewModelProvider(this).get(DownloadedPageViewModel::class.java) }
    override val images get() = viewModel.downloadedImages

    override fun deleteSelectedItems() {
        Thread { DownloadedDeleteSelectedJob(viewModel).run() }.start()
    }
}
