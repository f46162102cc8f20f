/*
 * Starts a postponed enter transition once, just before the root's first draw, and removes itself
 * so that later frames skip it.
 */
package preview

import android.view.ViewTreeObserver
import com.lanberia.app.wallpaper.activity.PreviewActivity

class PostponedTransitionStarter(private val activity: PreviewActivity) : ViewTreeObserver.OnPreDrawListener {

    override fun onPreDraw(): Boolean {
        activity.binding.root.viewTreeObserver.removeOnPreDrawListener(this)
        activity.startPostponedEnterTransition()
        return true
    }
}
