/*
 * Shows images in a three-column grid where a tap either toggles the item's selection or opens a
 * detail screen with a shared-element transition. setSelectionMode sets the adapter's flag, starts
 * or finishes an action mode whose title is the selected count, and redraws every row. onItemClick
 * reads that flag to pick its path. The action mode's delete item calls deleteSelectedItems, which
 * subclasses override. The exit shared-element callback set in onCreate finds the grid's image
 * view by item id, parsed from the transition name, so a returning transition can land on the
 * matching cell.
 */
package app.ui

import adapters.ImageAdapter
import android.app.ActivityOptions
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.GridLayoutManager
import com.lanberia.app.wallpaper.newyear.R
import contracts.ImageDetailContract
import contracts.ImageDetailRequest
import debug.DebugTrace
import decorations.GridItemDecoration
import androidx.core.app.SharedElementCallback
import androidx.activity.result.ActivityResultLauncher
import listeners.OnItemClickListener
import androidx.appcompat.view.ActionMode

/**
 * Acts as the adapter's click listener, passed in adapterLazy, and as the action-mode callback
 * passed to startSupportActionMode.
 */
abstract class ImageSelectionFragment : GalleryFragment(), OnItemClickListener, ActionMode.Callback {

  /**
   * Runs when the action mode's delete item is tapped. The default does nothing.
   */
  open fun deleteSelectedItems() {}

  /**
   * The adapter is built on first access, with this fragment as its click listener.
   */
  private val adapterLazy = lazy { ImageAdapter(this) }
  /**
   * Non-null only while an action mode is showing. It is cleared both on leaving selection mode
   * and in onDestroyActionMode.
   */
  private var actionMode: ActionMode? = null

  protected val adapter: ImageAdapter by adapterLazy

  protected fun setSelectionMode(isSelectionMode: Boolean) {
    // The log tag ends with the simple name of the class two stack frames above the current
    // method.
    Log.d("WALL_newyear#" + Throwable().stackTrace[2].className?.let { it.substring(it.lastIndexOf(".") + 1) }, "selectionModeChange - isSelectionMode: $isSelectionMode")
    adapter.isSelectionMode = isSelectionMode
    // When action mode is disabled, only the adapter flag and the redraw below take effect.
    if (!isActionModeDisabled()) {
      if (isSelectionMode) {
        Log.d("WALL_newyear#" + Throwable().stackTrace[2].className?.let { it.substring(it.lastIndexOf(".") + 1) }, "startActionMode")
        // Throws ClassCastException unless activity is an AppCompatActivity.
        actionMode = (activity as AppCompatActivity).startSupportActionMode(this)
        // A null selection map counts as 0. If two ids are still selected, the title reads "2".
        val totalSelected = adapter.selected?.size ?: 0
        actionMode?.title = totalSelected.toString()
      }
      else {
        // Selections are cleared before the mode finishes, so leaving selection mode drops every
        // choice.
        adapter.selected?.clear()
        Log.d("WALL_newyear#" + Throwable().stackTrace[2].className?.let { it.substring(it.lastIndexOf(".") + 1) }, "finishActionMode")
        actionMode?.finish()
        actionMode = null
      }
    }
    // Every row is redrawn because the mode change affects each cell's appearance.
    adapter.notifyItemRangeChanged(0, adapter.itemCount)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    activity?.apply {
      // The callback is set on the host activity, so it runs when shared elements are mapped for
      // that activity's exit and return transitions.
      setExitSharedElementCallback(sharedElementCallback)
    }
  }

  override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
    // Returning true lets the action mode start with this menu.
    mode.menuInflater.inflate(R.menu.image_selection, menu)
    return true
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    with(binding().recyclerView) {
      addItemDecoration(GridItemDecoration(requireContext(), itemSpacing(), 1))
      layoutManager = GridLayoutManager(requireContext(), 3)
      // The qualified this assigns the fragment's adapter rather than the RecyclerView's own
      // property.
      adapter = this@ImageSelectionFragment.adapter
    }
  }

  override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
    Log.d("WALL_newyear#" + Throwable().stackTrace[2].className?.let { it.substring(it.lastIndexOf(".") + 1) }, "onActionItemClicked - item: $item")
    when(item.itemId) {
      R.id.action_delete -> {
        deleteSelectedItems()
      }
    }
    // The mode is not finished here, so after a delete it stays open until setSelectionMode(false)
    // or a dismissal.
    return false
  }

  override fun onItemClick(item: View, position: Int) {
    DebugTrace.log("onItemClick - position: $position")
    // A position with no item ends the click silently.
    val mediaItem = adapter.getItemOrNull(position) ?: return
    if (adapter.isSelectionMode) {
      val selectedItem = adapter.currentList[position]
      if (selectedItem != null) {
        // Selection is keyed by item id. Tapping a selected cell removes its id, and tapping an
        // unselected one adds it.
        if (adapter.isSelected(position)) {
          adapter.selected?.remove(selectedItem.id)
        }
        else {
          adapter.selected?.put(selectedItem.id, true)
        }
        // Only the tapped cell is rebound.
        adapter.notifyItemRangeChanged(position, 1, null)
      }

      val totalSelected = adapter.selected?.size ?: 0
      actionMode?.title = totalSelected.toString()
    }
    else if (!isOpeningItem) {
      // A view with no tag is treated as not yet loaded and is not opened.
      val isViewLoaded = item.tag != null
      DebugTrace.log("onItemClick - view: $item - transitionName: ${item.transitionName} - isViewLoaded: $isViewLoaded")
      if (isViewLoaded) {
        try {
          // Set before launching, so a second quick tap is ignored.
          isOpeningItem = true
          sceneTransitionLauncher.launch(ImageDetailRequest(mediaItem, ActivityOptions.
          makeSceneTransitionAnimation(requireActivity(), item, item.transitionName).toBundle(), false), null)
          // Replaces the default activity animation with a slide up and a fade out.
          activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.alpha_out)
        }
        catch(e: Exception) {
          Log.e("WALL_newyear#" + Throwable().stackTrace[2].className?.let { it.substring(it.lastIndexOf(".") + 1) }, "onItemClick", e)
        }
      }
    }
  }

  /**
   * A long press only logs. It does not enter selection mode.
   */
  override fun onItemLongClick(item: View, position: Int) {
    Log.d("WALL_newyear#" + Throwable().stackTrace[2].className?.let { it.substring(it.lastIndexOf(".") + 1) }, "onItemLongClick - position: $position")
  }

  override fun onDestroyActionMode(mode: ActionMode) {
    // Runs on any dismissal, including the system's, so later title updates do not reach a
    // finished mode.
    actionMode = null
  }

  override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
    // Moves the activity's action-mode bar to the bottom each time the mode is prepared.
    activity?.findViewById<View>(R.id.action_mode_bar)?.apply {
      val params = layoutParams
      params as FrameLayout.LayoutParams
      params.gravity = Gravity.BOTTOM
      requestLayout()
    }
    return true
  }

  /**
   * Registered while the fragment is constructed, as the Activity Result API requires. The result
   * is ignored.
   */
  private val sceneTransitionLauncher : ActivityResultLauncher<ImageDetailRequest> = registerForActivityResult(ImageDetailContract()) { }

  private val sharedElementCallback = object : SharedElementCallback() {
    override fun onMapSharedElements(names: MutableList<String>?, sharedElements: MutableMap<String, View>?) {
      Log.d("WALL_newyear#" + Throwable().stackTrace[2].className?.let { it.substring(it.lastIndexOf(".") + 1) }, "onMapSharedElements - names: $names")
      if (names == null || sharedElements == null) return

      try {
        for (name in names) {
          // Only names that have no view yet are filled in.
          if (sharedElements[name] == null) {
            val recyclerView = binding().recyclerView
            // the part after the first 16 characters of the transition name is parsed as the holder's id
            val viewHolder = recyclerView.findViewHolderForItemId(name.substring(16).toLong()) ?: continue
            // Holders that are not currently laid out are skipped by the continue above. A suffix
            // that is not a number throws, and the catch below ends the loop.
            val view = viewHolder.itemView.findViewById<AppCompatImageView>(R.id.image)
            Log.d("WALL_newyear#" + Throwable().stackTrace[2].className?.let { it.substring(it.lastIndexOf(".") + 1) }, "onMapSharedElements - view:: - $view - ${name.substring(16)}}")
            sharedElements[name] = view
          }
        }
      }
      catch(e: Exception) {
        Log.e("WALL_newyear#" + Throwable().stackTrace[2].className?.let { it.substring(it.lastIndexOf(".") + 1) }, "onMapSharedElements", e)
      }
    }
  }

  companion object {
    private const val DEFAULT_FLAGS = 0
  }
}
