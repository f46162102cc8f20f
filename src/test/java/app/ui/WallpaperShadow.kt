/*
 * Records, instead of applying, the bitmap given to WallpaperManager.setStream, keeping the last
 * one set for the home screen and for the lock screen separately.
 */
package app.ui

import android.app.WallpaperManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.InputStream

/**
 * Robolectric 4.18.1's own WallpaperManager shadow names an API 36 class, so WallpaperManager cannot
 * load on the sdk 35 jar; this one keeps what setStream was given, per screen.
 */
@Implements(WallpaperManager::class)
class WallpaperShadow {
    @Implementation
    protected fun setStream(data: InputStream, crop: Rect?, allowBackup: Boolean, which: Int): Int {
        // The stream is decoded once. Because which is a bit mask, a call with both flags stores
        // the same bitmap in both fields, and the return value of 1 stands in for a non-zero
        // wallpaper id.
        val bitmap = BitmapFactory.decodeStream(data)
        if (which and WallpaperManager.FLAG_SYSTEM != 0) system = bitmap
        if (which and WallpaperManager.FLAG_LOCK != 0) lock = bitmap
        return 1
    }

    companion object {
        var system: Bitmap? = null
        var lock: Bitmap? = null
    }
}
