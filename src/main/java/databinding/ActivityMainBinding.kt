/*
 * View holder for the main screen's pager, bottom bar and home tab, all found once at
 * construction.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import com.gauravk.bubblenavigation.BubbleNavigationLinearView
import com.lanberia.app.wallpaper.newyear.R

/** Views of layout activity_main. */
class ActivityMainBinding private constructor(val root: LinearLayout) {
    val viewPager: ViewPager2 = root.findViewById(R.id.view_pager)
    val bottomNavigationBar: BubbleNavigationLinearView = root.findViewById(R.id.bottom_navigation_bar)
    val navHome: View = root.findViewById(R.id.nav_home)

    companion object {
        // The cast requires the layout's root to be a LinearLayout; any other root throws
        // ClassCastException here.
        fun inflate(inflater: LayoutInflater) =
            ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false) as LinearLayout)
    }
}
