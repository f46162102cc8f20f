/*
 * Receives a bitmap from Glide for a PreviewActivity. A loaded bitmap is put into the activity's
 * view and starts its enter transition, while a failure falls back to loading the item's preview
 * URL. That fallback hands off to PreviewImageTarget, which in turn loads the full image, so a
 * failed load here still ends with an image on screen whenever the preview loads.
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

class CachedImageTarget(private val activity: PreviewActivity) : CustomTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        val className: String? = Throwable().stackTrace[2].className
        Log.d(
            "WALL_newyear#" + (if (className == null) "null" else className.substring(className.lastIndexOf(".") + 1)),
            "loadFullImageInCache - onResourceReady"
        )
        PreviewActivity.setImageToView(activity, resource)
        PreviewActivity.startEnterTransition(activity)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        val className: String? = Throwable().stackTrace[2].className
        Log.d(
            "WALL_newyear#" + (if (className == null) "null" else className.substring(className.lastIndexOf(".") + 1)),
            "loadFullImageInCache - onLoadFailed"
        )
        // Falls back to the preview image, RGB_565 with a 60 s timeout and no memory cache
        val request = Glide.with(activity)
            .asBitmap()
            .load(activity.wallpaperItem.previewUrl)
            .dontAnimate()
            .dontTransform()
            .useUnlimitedSourceGeneratorsPool(true)
            .priority(Priority.IMMEDIATE)
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA).format(DecodeFormat.PREFER_RGB_565).timeout(60000).skipMemoryCache(true))
        // A new target receives the fallback result, so a failed preview load does not loop back
        // into this one.
        request.into(PreviewImageTarget(activity))
    }

    override fun onLoadCleared(placeholder: Drawable?) {
    }
}
