/*
 * Keeps selection mode in the view model's selectionMode LiveData, so the mode outlives recreation
 * of the view. The adapter gets the view model's selectedItems map, so both read the same
 * selection. Subclasses supply the view model and the image list.
 */
package app.ui

import android.os.Bundle
import android.view.View
import androidx.appcompat.view.ActionMode
import androidx.lifecycle.LiveData
import app.wallpaper.db.ImageEntity
import app.wallpaper.viewmodel.BaseAppViewModel

/**
 * A grid whose images can be removed: a long press enters selection mode (action mode with the
 * delete action) and selects the pressed image; closing the action mode leaves selection mode.
 */
abstract class SelectionPageFragment : ImageSelectionFragment() {

    abstract val viewModel: BaseAppViewModel
    abstract val images: LiveData<List<ImageEntity>>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter.selected = viewModel.selectedItems
        images.observe(viewLifecycleOwner) { adapter.submitList(it) }
        viewModel.selectionMode.observe(viewLifecycleOwner) { setSelectionMode(it) }
    }

    override fun onItemLongClick(item: View, position: Int) {
        super.onItemLongClick(item, position)
        if (!isActionModeDisabled() && !adapter.isSelectionMode) {
            viewModel.selectionMode.value = true
            // Reuses the click path, so the pressed image becomes the first one selected.
            onItemClick(item, position)
        }
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        super.onDestroyActionMode(mode)
        // The check keeps the value from being set again when selection mode has already ended.
        if (adapter.isSelectionMode) viewModel.selectionMode.value = false
    }
}
