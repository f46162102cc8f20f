package dialog

import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** The app's alert dialogs; themeResId 0 uses the theme's materialAlertDialogTheme. */
class DialogBuilder(context: Context, themeResId: Int) : MaterialAlertDialogBuilder(context, themeResId)
