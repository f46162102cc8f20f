package preview

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Log
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.lanberia.app.wallpaper.activity.PreviewActivity
import task.SetImageTask

class FullImageTarget(private val activity: PreviewActivity) : CustomTarget<Bitmap>() {

    /**
     * Hides the loading overlay first. The bitmap then goes to SetImageTask 400 ms later through
     * the image view's message queue.
     */
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        val className: String? = Throwable().stackTrace[2].className
        Log.d(
            "WALL_newyear#" + (if (className == null) "null" else className.substring(className.lastIndexOf(".") + 1)),
            "loadFullImage - onResourceReady"
        )
        activity.hideLoading()
        // Shows the full image after a short delay
        activity.binding.image.postDelayed(SetImageTask(activity, resource), 400)
    }

    /** A failed or timed-out full image keeps the preview and takes the loading overlay down. */
    override fun onLoadFailed(errorDrawable: Drawable?) {
        activity.hideLoading()
    }

    override fun onLoadCleared(placeholder: Drawable?) {
    }
}
