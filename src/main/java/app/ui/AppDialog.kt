/*
 * Watches the parent's image count, pagination flag and sort state, and any change rebuilds the
 * bar in update. A tap on a page number comes back through PageAdapter to setPage, which turns the
 * 1-based page into the 0-based value the view model keeps. The fragment must be a child of a
 * CategoryFragment, because it reads that fragment's view model.
 */
package app.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.lanberia.app.wallpaper.newyear.R
import databinding.FragmentPaginationBinding
import model.PageInfo

/**
 * Pagination bar under a CategoryFragment's grid: previous / page numbers / next while pages are
 * on (198 images a page), and the sort button. The page shown is the parent's HomePageViewModel
 * sortState page + 1.
 */
class AppDialog : Fragment(R.layout.fragment_pagination), SortOptionDialog.OnSortOptionListener {

    lateinit var binding: FragmentPaginationBinding
    val pageAdapter = PageAdapter(this)
    /**
     * Throws unless the parent fragment is a CategoryFragment; it is looked up on each read, so it
     * always gives that parent's view model.
     */
    private val viewModel get() = (requireParentFragment() as CategoryFragment).viewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentPaginationBinding.bind(view)
        binding.viewPager.adapter = pageAdapter
        binding.sortButton.setOnClickListener(PaginationClickListener(this, 0))
        binding.nextButton.setOnClickListener(PaginationClickListener(this, 1))
        binding.previousButton.setOnClickListener(PaginationClickListener(this, 2))
        viewModel.imageCount.observe(viewLifecycleOwner) { update() }
        viewModel.paginationEnabled.observe(viewLifecycleOwner) { update() }
        viewModel.sortState.observe(viewLifecycleOwner) { update() }
    }

    fun setPage(page: Int) {
        // The adapter's page is set at once for the bold number. Example: a tap on 3 stores 3 here
        // and passes 2 to updateSortValue.
        pageAdapter.page = page
        viewModel.updateSortValue(page - 1)
    }

    override fun onSortOptionSelected(sortBy: Int) {
        // A new mode starts again at the first page.
        viewModel.sortState.value = Pair(sortBy, 0)
    }

    private fun update() {
        val paged = viewModel.paginationEnabled.value == true
        // Ceiling division: 400 images give (400 + 197) / 198 = 3 pages, 0 images still give 1
        // page, and with pages off the total is 1.
        val total = if (paged) maxOf(1, ((viewModel.imageCount.value ?: 0) + PAGE_LIMIT - 1) / PAGE_LIMIT) else 1
        // The sort button keeps its visibility; only the paging controls hide.
        val visibility = if (paged) View.VISIBLE else View.GONE
        binding.previousButton.visibility = visibility
        binding.viewPager.visibility = visibility
        binding.nextButton.visibility = visibility
        // The second value of sortState is the 0-based page, so page 0 is shown as 1.
        pageAdapter.page = (viewModel.sortState.value?.second ?: 0) + 1
        // One slot per five pages, each holding the same total and slot size: 12 pages give (12 +
        // 4) / 5 = 3 slots, showing 1-5, 6-10 and 11-12.
        pageAdapter.items = List((total + PAGES_PER_SLOT - 1) / PAGES_PER_SLOT) { PageInfo(total, PAGES_PER_SLOT) }
        // A full redraw is needed because the bold current page may sit in any slot.
        pageAdapter.notifyDataSetChanged()
        // Jumps without animation to the slot holding the current page: page 7 gives (7 - 1) / 5 =
        // slot 1.
        binding.viewPager.setCurrentItem((pageAdapter.page - 1) / PAGES_PER_SLOT, false)
    }

    companion object {
        private const val PAGE_LIMIT = 198
        private const val PAGES_PER_SLOT = 5
    }
}
