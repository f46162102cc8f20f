/*
 * Material dialog builder whose create() also shows the dialog.
 */
package dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * The app's alert dialogs; themeResId 0 uses the theme's materialAlertDialogTheme. What create()
 * builds is shown at once.
 */
class DialogBuilder(context: Context, themeResId: Int) : MaterialAlertDialogBuilder(context, themeResId) {
    /**
     * Callers get the dialog already on screen and close it through the returned instance.
     */
    override fun create(): AlertDialog = super.create().also { it.show() }
}
