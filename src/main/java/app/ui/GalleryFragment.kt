/*
 * Base of the grid pages: it binds fragment_gallery when the view is created and clears the
 * opening guard each time the page resumes, so after returning from an opened item the next tap
 * works again.
 */
package app.ui

import android.os.Bundle
import android.view.View
import com.lanberia.app.wallpaper.newyear.R
import databinding.FragmentGalleryBinding

/**
 * A page holding one grid (fragment_gallery). With the argument "key_auto_selection" (the auto
 * wallpaper changer's source lists) the page only shows its items: no action mode, nothing opens.
 */
abstract class GalleryFragment : LayoutFragment(R.layout.fragment_gallery) {

    private var binding: FragmentGalleryBinding? = null

    /** True while an item is being opened, so a second tap opens nothing; reset on resume. */
    var isOpeningItem = false
        get() = field || isActionModeDisabled()

    /**
     * Throws when called before onViewCreated has bound the view.
     */
    fun binding() = binding!!

    /** Gap between grid cells in dp. */
    fun itemSpacing() = 2

    /**
     * False when there are no arguments or the key is absent.
     */
    fun isActionModeDisabled() = arguments?.getBoolean("key_auto_selection") == true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentGalleryBinding.bind(view)
    }

    override fun onResume() {
        super.onResume()
        // Writes the field only; the getter still reports true on pages opened with
        // key_auto_selection.
        isOpeningItem = false
    }
}
