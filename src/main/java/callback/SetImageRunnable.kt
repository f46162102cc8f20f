/*
 * Runnable wrapper that lets setControlsVisibility(View.VISIBLE) on the given PreviewActivity be
 * posted to a queue and run later.
 */
package callback

import android.view.View
import com.lanberia.app.wallpaper.activity.PreviewActivity

/** Shows the controls once an image is on screen (posted after setImageToView). */
class SetImageRunnable(private val activity: PreviewActivity) : Runnable {
    override fun run() {
        activity.setControlsVisibility(View.VISIBLE)
    }
}
