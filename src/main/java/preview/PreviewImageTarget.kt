/*
 * Handles the preview bitmap. It shows the loading overlay, puts the preview on screen and starts
 * the enter transition. It then requests the full image into FullImageTarget, which hides the
 * overlay when that load ends, whether it succeeds or fails.
 */
package preview

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Log
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.lanberia.app.wallpaper.activity.PreviewActivity

class PreviewImageTarget(private val activity: PreviewActivity) : CustomTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        val className: String? = Throwable().stackTrace[2].className
        Log.d(
            "WALL_newyear#" + (if (className == null) "null" else className.substring(className.lastIndexOf(".") + 1)),
            "loadPreviewImage - onResourceReady"
        )
        // The overlay appears before the full-image request starts and stays up until
        // FullImageTarget's success or failure path hides it.
        activity.showLoading()
        PreviewActivity.setImageToView(activity, resource)
        PreviewActivity.startEnterTransition(activity)
        // Then loads the full image, RGB_565 with a 60 s timeout and no memory cache
        val request = Glide.with(activity)
            .asBitmap()
            .load(activity.wallpaperItem.fullUrl)
            .dontAnimate()
            .dontTransform()
            .priority(Priority.IMMEDIATE)
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA).format(DecodeFormat.PREFER_RGB_565).timeout(60000).skipMemoryCache(true))
        request.into(FullImageTarget(activity))
    }

    override fun onLoadCleared(placeholder: Drawable?) {
    }
}
