/*
 * Builds a HomePageViewModel scoped to this fragment for the category named in its arguments,
 * feeds its pagedImages into the inherited adapter, and adds the pagination bar as a child
 * fragment that reads the same view model.
 */
package app.ui

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.commit
import androidx.lifecycle.ViewModelProvider
import app.wallpaper.viewmodel.HomePageViewModel
import app.wallpaper.viewmodel.ViewModelFactory
import com.lanberia.app.wallpaper.newyear.R

/** The image grid of one category ("" = all images) with its pagination bar (AppDialog). */
class CategoryFragment : ImageSelectionFragment() {

    /**
     * Lazy, so arguments and activity are read only on first use, which must come after the
     * fragment is attached.
     */
    val viewModel: HomePageViewModel by lazy {
        val factory = ViewModelFactory(requireActivity().application, requireArguments().getString(KEY_NAME, ""))
        ViewModelProvider(this, factory).get(HomePageViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.pagedImages.observe(viewLifecycleOwner) { adapter.submitList(it) }
        // On restore the FragmentManager brings the child back by itself; replacing it again would
        // drop its state.
        if (savedInstanceState == null) {
            childFragmentManager.commit { replace(R.id.pagination_container, AppDialog()) }
        }
    }

    companion object {
        private const val KEY_NAME = "key_category_name"

        /**
         * The name goes into the arguments so it survives recreation of the fragment.
         */
        fun newInstance(categoryName: String) = CategoryFragment().apply { arguments = bundleOf(KEY_NAME to categoryName) }
    }
}
