/*
 * Shows the result of setting a wallpaper as a dialog whose message depends on success, with an OK
 * button that only dismisses it.
 */
package com.lanberia.app.wallpaper.util

import android.app.Activity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.lanberia.app.wallpaper.newyear.R

/** Single-instance helper for the "wallpaper set" confirmation. */
enum class ToastUtil {
    SHOW_TOAST_SETWALLPAPER_SUCCESS;

    /**
     * Returns the single enum constant itself.
     */
    fun getInstance(): ToastUtil = this

    fun showDefaultDialog(activity: Activity, success: Boolean) {
        MaterialAlertDialogBuilder(activity)
            .setMessage(if (success) R.string.set_wallpaper_successfully else R.string.set_wallpaper_failed)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
