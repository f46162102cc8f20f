package preview

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Log
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DecodeFormat
import com.lanberia.app.wallpaper.activity.PreviewActivity

class CachedImageTarget(private val activity: PreviewActivity) : c3.c_2<Bitmap>() {

    /**
     * The cached full image is shown directly and starts the postponed enter transition.
     */
    override fun a(resource: Bitmap, transition: d3.f_2<in Bitmap>?) {
        val className: String? = Throwable().stackTrace[2].className
        Log.d(
            "WALL_newyear#" + (if (className == null) "null" else className.substring(className.lastIndexOf(".") + 1)),
            "loadFullImageInCache - onResourceReady"
        )
        PreviewActivity.setImageToView(activity, resource)
        PreviewActivity.startEnterTransition(activity)
    }

    override fun c(errorDrawable: Drawable?) {
        val className: String? = Throwable().stackTrace[2].className
        Log.d(
            "WALL_newyear#" + (if (className == null) "null" else className.substring(className.lastIndexOf(".") + 1)),
            "loadFullImageInCache - onLoadFailed"
        )
        // Falls back to the preview image, RGB_565 with a 60 s timeout and no memory cache
        val request = k6.a_2.z(activity)
            .f()
            .b0(activity.wallpaperItem.previewUrl)
            .i()
            .Y()
            .o(true)
            .e0(Priority.IMMEDIATE)
            .W(b3.h_2().h(l2.k_2.c).l(DecodeFormat.PREFER_RGB_565).B(60000).A(true))
        // When the cached load fails, the preview url is loaded instead. Its target then fetches
        // the full image, so this chain also ends in FullImageTarget.
        request.L(PreviewImageTarget(activity), null, request, f3.e_2.a)
    }

    override fun i(placeholder: Drawable?) {
    }
}
