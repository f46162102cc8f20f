/*
 * Fills the inherited grid with categories from Room: a two-column GridLayoutManager and a
 * ListAdapter fed by the DAO's LiveData, so changes to the Category table redraw the list. Each
 * row binds a title and a cover, whose URL is NativeObject.baseUrl() plus the stored cover path. A
 * click opens CategoryActivity with the whole parcelable entity as an extra, and isOpeningItem,
 * kept in GalleryFragment, blocks a second launch until the page resumes.
 */
package app.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.wallpaper.db.AppDatabase
import app.wallpaper.db.CategoryEntity
import com.bumptech.glide.Glide
import com.lanberia.app.wallpaper.activity.CategoryActivity
import com.lanberia.app.wallpaper.api.NativeObject
import com.lanberia.app.wallpaper.newyear.R
import decorations.GridItemDecoration

/** The visible categories (cover and title); a tap opens the category's grid in CategoryActivity. */
class CategoriesFragment : GalleryFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = CategoryAdapter()
        with(binding().recyclerView) {
            addItemDecoration(GridItemDecoration(requireContext(), itemSpacing(), 1))
            layoutManager = GridLayoutManager(requireContext(), 2)
            this.adapter = adapter
        }
        // Observed with the view's lifecycle, so updates stop when the view is destroyed and start
        // again with a new view.
        AppDatabase.getInstance(requireContext()).appDatabase.categoryDao().getAllLive()
            .observe(viewLifecycleOwner) { adapter.submitList(it) }
    }

    private fun open(category: CategoryEntity) {
        // Also true when the page has key_auto_selection, so such pages never open a category.
        if (isOpeningItem) return
        isOpeningItem = true
        startActivity(Intent(requireContext(), CategoryActivity::class.java).putExtra("key_category", category))
        // Custom enter and exit animations replace the default activity transition.
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.alpha_out)
    }

    private inner class CategoryAdapter : ListAdapter<CategoryEntity, RecyclerView.ViewHolder>(DIFF) {
        /**
         * A bare holder; its views are looked up by id on each bind.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val category = getItem(position)
            holder.itemView.findViewById<TextView>(R.id.category_title).text = category.title
            Glide.with(holder.itemView).load(NativeObject.baseUrl() + category.cover)
                .into(holder.itemView.findViewById<ImageView>(R.id.category_cover))
            // The click listener is set again on every bind, so it captures the category bound now
            // and not one from before recycling.
            holder.itemView.setOnClickListener { open(category) }
        }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<CategoryEntity>() {
            // Categories are matched by name, and a change in any field rebinds the row.
            override fun areItemsTheSame(oldItem: CategoryEntity, newItem: CategoryEntity) = oldItem.name == newItem.name
            override fun areContentsTheSame(oldItem: CategoryEntity, newItem: CategoryEntity) = oldItem == newItem
        }
    }
}
