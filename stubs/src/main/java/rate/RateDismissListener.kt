/*
 * Empties RateThisApp.dialogRef; the field itself stays non-null.
 */
package rate

import android.content.Context
import android.content.DialogInterface

/** Part of the RateThisApp stand-in. Drops the held dialog once it is dismissed. */
class RateDismissListener(context: Context) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        RateThisApp.dialogRef?.clear()
    }
}
