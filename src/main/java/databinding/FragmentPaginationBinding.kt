/*
 * Wraps an already inflated pagination view and finds its pager and three buttons once at
 * construction.
 */
package databinding

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.lanberia.app.wallpaper.newyear.R

/** Views of layout fragment_pagination. */
class FragmentPaginationBinding private constructor(val root: View) {
    @JvmField val viewPager: ViewPager2 = root.findViewById(R.id.view_pager)
    val previousButton: View = root.findViewById(R.id.previous_button)
    val nextButton: View = root.findViewById(R.id.next_button)
    val sortButton: View = root.findViewById(R.id.sort_button)

    companion object {
        fun bind(view: View) = FragmentPaginationBinding(view)
    }
}
