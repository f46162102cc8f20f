/*
 * RecyclerView decoration that gives each cell the same pixel margin on all four sides.
 */
package decorations

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps of spacingDp between grid cells (half on each side of every cell). orientation is the
 * grid's scrolling direction; the gaps are the same either way.
 */
class GridItemDecoration(context: Context, spacingDp: Int, orientation: Int) : RecyclerView.ItemDecoration() {
    /**
     * Example: 8 dp at density 2.75 is 22 px, halved to 11 px per side, so cells sit 22 px apart.
     * toInt truncates, so 3.75 becomes 3.
     */
    private val half = (spacingDp * context.resources.displayMetrics.density / 2).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(half, half, half, half)
    }
}
