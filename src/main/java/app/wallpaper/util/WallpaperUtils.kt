/*
 * Sets a wallpaper in one blocking call: Glide decodes the image, the crop is clamped to it, the
 * piece is optionally rescaled, and WallpaperManager applies it.
 */
package app.wallpaper.util

import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import com.bumptech.glide.Glide

object WallpaperUtils {

    /**
     * Loads the image at file (a url or path) with Glide, cuts out crop (source-image pixels),
     * scales it to outWidth x outHeight and sets it on destination: 1 home, 2 lock, 3 both.
     * Blocks; call off the main thread.
     */
    @JvmStatic
    fun setWallpaper(context: Context, file: String, crop: RectF, outWidth: Int, outHeight: Int, destination: Int): Boolean {
        // submit().get() waits on the calling thread for the full decoded bitmap; a failed load
        // surfaces as an exception from get(), not as a false result.
        val source = Glide.with(context).asBitmap().load(file).submit().get()
        val rect = Rect()
        crop.round(rect)
        // The rounded crop is clamped to the image, and with no overlap the whole image is used.
        // Example: crop (-10, 20, 500.4, 700.6) on a 400x600 image rounds to (-10, 20, 500, 701)
        // and clamps to (0, 20, 400, 600).
        if (!rect.intersect(0, 0, source.width, source.height)) rect.set(0, 0, source.width, source.height)
        var bitmap = Bitmap.createBitmap(source, rect.left, rect.top, rect.width(), rect.height())
        // A zero or negative size keeps the cropped piece at its own size.
        if (outWidth > 0 && outHeight > 0) bitmap = Bitmap.createScaledBitmap(bitmap, outWidth, outHeight, true)
        val manager = WallpaperManager.getInstance(context)
        // Before API 24 there is only one wallpaper, so the destination cannot be chosen.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            manager.setBitmap(bitmap)
            return true
        }
        // setBitmap returns the new wallpaper id, or 0 when it fails, so 0 becomes false.
        return manager.setBitmap(bitmap, null, true, destination) != 0
    }
}
