/*
 * Shows ImageEntity thumbnails in a RecyclerView through ListAdapter, which diffs each submitted
 * list on id and on data-class equality. Clicks and long clicks go to the OnItemClickListener with
 * the holder's current position. The owner switches isSelectionMode and shares the selected map,
 * and the alpha of each item follows them only when that item is bound again. Glide loads each
 * preview straight into the item view.
 */
package adapters

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.wallpaper.db.ImageEntity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.lanberia.app.wallpaper.newyear.R
import listeners.OnItemClickListener

/**
 * Grid of image thumbnails with stable ids (the numeric image id). Each item view is the image
 * view R.id.image, named "transition_name_" + id for the shared-element transition; its tag is set
 * once the thumbnail has loaded. In selection mode selected items are drawn faded.
 */
class ImageAdapter(private val listener: OnItemClickListener) :
    ListAdapter<ImageEntity, ImageAdapter.Holder>(DIFF) {

    /**
     * Read only while binding, so the owner must rebind items after changing it.
     */
    var isSelectionMode = false
    /** Selected image ids; the owner shares its map here. */
    var selected: MutableMap<String, Boolean>? = null

    init {
        // getItemId turns the id into a Long, so every id must be a numeric string or toLong
        // throws.
        setHasStableIds(true)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Unlike getItem, this returns null instead of throwing for a position outside the current
     * list.
     */
    fun getItemOrNull(position: Int): ImageEntity? = currentList.getOrNull(position)

    /**
     * Only the presence of the key counts, not its Boolean value; a null map means nothing is
     * selected.
     */
    fun isSelected(position: Int) = selected?.containsKey(getItem(position).id) == true

    override fun getItemId(position: Int) = getItem(position).id.toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val holder = Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_image, parent, false))
        // adapterPosition is read when the click happens, not when the holder was made, so a
        // listener set once here stays right after items move.
        holder.itemView.setOnClickListener { listener.onItemClick(it, holder.adapterPosition) }
        // Returning true consumes the long press, so no ordinary click follows it.
        holder.itemView.setOnLongClickListener { listener.onItemLongClick(it, holder.adapterPosition); true }
        return holder
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        val view = holder.itemView
        view.transitionName = "transition_name_" + item.id
        // Clearing the tag first keeps a recycled view from carrying the previous item's id until
        // the new thumbnail arrives.
        view.tag = null
        // Example: in selection mode a selected item is drawn at 0.4 alpha; outside selection mode
        // every item is opaque even if the map still holds its id.
        view.alpha = if (isSelectionMode && isSelected(position)) 0.4f else 1f
        Glide.with(view).load(item.previewUrl).listener(object : RequestListener<Drawable> {
            // Returning false leaves failure handling to Glide; the tag stays null.
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean) = false

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                view.tag = item.id
                return false
            }
        }).into(view as ImageView)
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<ImageEntity>() {
            // Same item when the ids match; same contents only when every field matches, so a
            // change in any field rebinds the item.
            override fun areItemsTheSame(oldItem: ImageEntity, newItem: ImageEntity) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: ImageEntity, newItem: ImageEntity) = oldItem == newItem
        }
    }
}
