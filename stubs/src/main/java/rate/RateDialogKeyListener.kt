/*
 * Other keys return false, leaving them to the dialog.
 */
package rate

import android.app.Dialog
import android.content.DialogInterface
import android.view.KeyEvent

/** Part of the RateThisApp stand-in. The back key cancels the dialog and counts as "later". */
object RateDialogKeyListener : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK) return false
        dialog.cancel()
        RateThisApp.askLater((dialog as Dialog).context)
        return true
    }
}
