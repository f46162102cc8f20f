/*
 * Unmarks each selected item as downloaded in the database, then posts selection mode as off.
 */
package app.wallpaper.viewmodel

class DownloadedDeleteSelectedJob(
    private val viewModel: DownloadedPageViewModel
) {
    
    fun run() {
        for ((id, _) in viewModel.selectedItems) {
            viewModel.database.setDownloaded(id, false)
        }
        viewModel.selectionMode.postValue(false)
    }
}
