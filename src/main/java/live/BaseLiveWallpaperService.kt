/*
 * Each engine builds its own MediaPlayer when its surface appears, pauses and resumes it as
 * visibility changes, and releases it when the surface goes away.
 */
package live

import android.media.MediaPlayer
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder

/** Live wallpaper that plays the video at wallpaperPath on the wallpaper surface, muted and looping. */
abstract class BaseLiveWallpaperService : WallpaperService() {

    abstract val wallpaperPath: String

    override fun onCreateEngine(): Engine = VideoEngine()

    inner class VideoEngine : Engine() {
        private var player: MediaPlayer? = null

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            // The path is read anew each time a surface is created; an empty path leaves the
            // engine without a player, so visibility changes then do nothing.
            val path = wallpaperPath
            if (path.isEmpty()) return
            player = MediaPlayer().apply {
                setSurface(holder.surface)
                setDataSource(path)
                isLooping = true
                setVolume(0f, 0f)
                // prepare() is synchronous, so this surface callback waits until the video is
                // ready to start.
                prepare()
                start()
            }
        }

        override fun onVisibilityChanged(visible: Boolean) {
            player?.let { if (visible) it.start() else it.pause() }
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            super.onSurfaceDestroyed(holder)
            player?.release()
            player = null
        }
    }
}
