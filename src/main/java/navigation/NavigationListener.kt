/*
 * Keeps the main pager in step with the bottom bar by moving the pager to the tapped tab's index.
 */
package navigation

import android.view.View
import com.gauravk.bubblenavigation.listener.BubbleNavigationChangeListener
import com.lanberia.app.wallpaper.activity.MainActivity

/** A tapped tab shows its page: the pager holds one page per tab left in the bar, in bar order. */
class NavigationListener(private val activity: MainActivity) : BubbleNavigationChangeListener {
    override fun onNavigationChanged(view: View, position: Int) {
        // false jumps straight to the page without animating through the pages in between.
        activity.binding.viewPager.setCurrentItem(position, false)
    }
}
