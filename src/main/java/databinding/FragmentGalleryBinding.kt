/*
 * Wraps an already inflated gallery view and finds its RecyclerView once; bind throws if that id
 * is missing.
 */
package databinding

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lanberia.app.wallpaper.newyear.R

/** Views of layout fragment_gallery. */
class FragmentGalleryBinding private constructor(val root: View) {
    val recyclerView: RecyclerView = root.findViewById(R.id.recycler_view)

    companion object {
        fun bind(view: View) = FragmentGalleryBinding(view)
    }
}
