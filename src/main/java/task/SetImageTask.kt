/*
 * Runnable wrapper that lets setImageToView with a given bitmap be posted and run later on the
 * activity.
 */
package task

import android.graphics.Bitmap
import com.lanberia.app.wallpaper.activity.PreviewActivity

/** Puts the full-size bitmap into the preview's zoomable view. */
class SetImageTask(private val activity: PreviewActivity, private val bitmap: Bitmap) : Runnable {
    override fun run() {
        activity.setImageToView(bitmap)
    }
}
