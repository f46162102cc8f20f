/*
 * Builds a Material alert dialog once, at construction, with one button per mode in a vertical
 * layout. Each button gets a ModeClickListener that holds this dialog and the button's index, and
 * the dialog is only shown when show is called.
 */
package app.ui

import android.content.Context
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.lanberia.app.wallpaper.newyear.R

/**
 * Asks where to set the wallpaper: home (mode 1), lock (2) or both (3), see ModeClickListener.
 */
class ModeDialog(context: Context) {

    @JvmField
    var listener: OnModeSelectedListener? = null

    private val dialog: AlertDialog

    init {
        val layout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        // The index runs 0 to 2 in the order home, lock, both.
        intArrayOf(R.string.mode_home, R.string.mode_lock, R.string.mode_both).forEachIndexed { index, label ->
            layout.addView(MaterialButton(context).apply {
                setText(label)
                setOnClickListener(ModeClickListener(this@ModeDialog, index))
            })
        }
        // Built here but not shown; show opens it and dismissDialog closes it.
        dialog = MaterialAlertDialogBuilder(context).setTitle(R.string.set_wallpaper).setView(layout).create()
    }

    fun show() = dialog.show()

    fun dismissDialog() = dialog.dismiss()

    interface OnModeSelectedListener {
        fun onModeSelected(mode: Int)
    }
}
