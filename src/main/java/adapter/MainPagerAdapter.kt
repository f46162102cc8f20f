/*
 * Supplies the main screen's ViewPager2 with four pages, creating a new fragment each time the
 * pager asks for a position.
 */
package adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.ui.CategoriesFragment
import app.ui.DownloadedFragment
import app.ui.FavoriteFragment
import app.ui.SettingsFragment

/** Pages of the main screen, in the order of the bar's tabs (nav_home is removed from the bar). */
class MainPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    override fun getItemCount() = 4

    /**
     * Positions 0 to 2 map to their own pages; any other position, in practice 3 since the count
     * is 4, gets the settings page.
     */
    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> CategoriesFragment()
        1 -> FavoriteFragment()
        2 -> DownloadedFragment()
        else -> SettingsFragment()
    }
}
