/*
 * Namespace for a listener interface that adapts ModeDialog's callback to onWallpaperOptionClick.
 */
package ui

import app.ui.ModeDialog

/** The wallpaper option dialog is app.ui.ModeDialog; this is its listener under the image preview's name. */
object WallpaperOptionDialog {
    interface WallpaperOptionListener : ModeDialog.OnModeSelectedListener {
        fun onWallpaperOptionClick(which: Int)

        /**
         * The mode value passes through unchanged.
         */
        override fun onModeSelected(mode: Int) = onWallpaperOptionClick(mode)
    }
}
