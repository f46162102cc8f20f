/*
 * Two callbacks an implementer must provide; both receive the item view and its index.
 */
package listeners

import android.view.View

/** Taps and long presses on a grid item; position is the adapter position. */
interface OnItemClickListener {
    fun onItemClick(item: View, position: Int)
    fun onItemLongClick(item: View, position: Int)
}
