package preview

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Log
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DecodeFormat
import com.lanberia.app.wallpaper.activity.PreviewActivity

class PreviewImageTarget(private val activity: PreviewActivity) : c3.c_2<Bitmap>() {

    override fun a(resource: Bitmap, transition: d3.f_2<in Bitmap>?) {
        val className: String? = Throwable().stackTrace[2].className
        Log.d(
            "WALL_newyear#" + (if (className == null) "null" else className.substring(className.lastIndexOf(".") + 1)),
            "loadPreviewImage - onResourceReady"
        )
        // The overlay stays up while the full image downloads, and FullImageTarget hides it.
        activity.showLoading()
        PreviewActivity.setImageToView(activity, resource)
        // The transition starts with the preview, so the enter animation does not wait for the
        // full download.
        PreviewActivity.startEnterTransition(activity)
        // Then loads the full image, RGB_565 with a 60 s timeout and no memory cache
        val request = k6.a_2.z(activity)
            .f()
            .b0(activity.wallpaperItem.fullUrl)
            .i()
            .Y()
            .e0(Priority.IMMEDIATE)
            .W(b3.h_2().h(l2.k_2.c).l(DecodeFormat.PREFER_RGB_565).B(60000).A(true))
        request.L(FullImageTarget(activity), null, request, f3.e_2.a)
    }

    override fun i(placeholder: Drawable?) {
    }
}
