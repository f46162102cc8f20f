/*
 * Each slot is a centred LinearLayout, rebuilt on every bind with one TextView per page number and
 * the current page in bold. A tap calls AppDialog.setPage, and AppDialog then replaces items and
 * page and redraws the slots through notifyDataSetChanged.
 */
package app.ui

import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import model.PageInfo

/**
 * Slots of AppDialog's pager: slot i shows the page numbers i * pageSize + 1 onwards; a tap on a
 * number opens that page. page is the current page, 1-based.
 */
class PageAdapter(private val host: AppDialog) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Compared with each number during bind, so a change shows only after the adapter redraws.
     */
    @JvmField var page = 1
    var items: List<PageInfo> = emptyList()

    fun getCount() = items.size

    fun getItem(position: Int): Any = items[position]

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val row = LinearLayout(parent.context)
        // ViewPager2 requires its pages to fill the pager, hence MATCH_PARENT in both directions.
        row.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        row.gravity = Gravity.CENTER
        return object : RecyclerView.ViewHolder(row) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = holder.itemView as LinearLayout
        val info = items[position]
        // Clearing first removes the numbers a recycled slot still holds.
        row.removeAllViews()
        // Example: pageSize 5 and totalPages 12 give slot 2 the numbers 11 and 12, with the upper
        // end capped by totalPages.
        for (number in position * info.pageSize + 1..minOf((position + 1) * info.pageSize, info.totalPages)) {
            val text = TextView(row.context)
            text.text = number.toString()
            // Padding is given in pixels.
            text.setPadding(24, 8, 24, 8)
            text.setTypeface(null, if (number == page) Typeface.BOLD else Typeface.NORMAL)
            text.setOnClickListener { host.setPage(number) }
            row.addView(text)
        }
    }
}
