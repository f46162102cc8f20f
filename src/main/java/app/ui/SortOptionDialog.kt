/*
 * Dialog fragment whose three rows each get a SortOptionListener holding this dialog and the row's
 * mode number, with listener as the callback for the chosen mode.
 */
package app.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.wallpaper.db.SettingsStore
import com.lanberia.app.wallpaper.newyear.R

/**
 * The three sort modes (1 all, 2 newest, 3 top), each saved and reported by SortOptionListener.
 * Mode 1 loads every image at once, so it is not offered from the pagination bar while pages are on.
 */
class SortOptionDialog : DialogFragment(R.layout.dialog_sort) {

    interface OnSortOptionListener {
        fun onSortOptionSelected(sortBy: Int)
    }

    /**
     * A plain field set by the caller, so it is not restored when the system recreates the dialog.
     */
    @JvmField var listener: OnSortOptionListener? = null

    fun showDialog(fragmentManager: FragmentManager) = show(fragmentManager, "SortOptionDialog")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both must hold: the caller passed key_pagination as true and pagination is on in
        // settings; without arguments the all row is shown.
        val paged = arguments?.getBoolean("key_pagination") == true && SettingsStore.getInstance(requireContext()).isPaginationEnabled()
        view.findViewById<View>(R.id.sort_all).visibility = if (paged) View.GONE else View.VISIBLE
        view.findViewById<View>(R.id.sort_all).setOnClickListener(SortOptionListener(this, 1))
        view.findViewById<View>(R.id.sort_newest).setOnClickListener(SortOptionListener(this, 2))
        view.findViewById<View>(R.id.sort_top).setOnClickListener(SortOptionListener(this, 3))
    }
}
