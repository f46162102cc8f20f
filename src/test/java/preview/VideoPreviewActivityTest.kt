/*
 * Drives VideoPreviewActivity for the seeded video 3002, which plays a copy kept under
 * filesDir/videos. When that copy is missing, the activity first fetches it from the stub server,
 * and a failed fetch leaves no player. The other tests put the copy in place beforehand, so
 * playback, saving to Movies, sharing and the live-wallpaper picker can run at once. Download
 * progress is driven by calling the activity's updateState directly, and the picker's answer by
 * returning a result through the activity's shadow.
 */
package preview

import android.app.Activity
import android.app.WallpaperManager
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import app.wallpaper.model.DownloadState
import app.wallpaper.db.SettingsStore
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.lanberia.app.wallpaper.activity.VideoPreviewActivity
import com.lanberia.app.wallpaper.newyear.R
import com.lanberia.app.wallpaper.service.LiveWallpaperService
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.waitUntil
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoPreviewActivityTest : PreviewTestBase() {
    /**
     * The served file; deleting it makes the stub server answer 404.
     */
    private val video get() = server.file("videos/3002.mp4")
    /**
     * Where the activity keeps its copy; matching bytes with the served file prove the download
     * completed.
     */
    private val cached get() = File(app.filesDir, "videos/3002.mp4")

    /**
     * Copying first lets the activity find the video cached and skip the download; copyTo throws
     * if the target exists, so it suits a fresh test only.
     */
    private fun openCached() = video.copyTo(cached).let { open(VideoPreviewActivity::class.java, "3002") }

    @Test
    fun missingVideoIsDownloadedThenPlayedMutedAndLooping() {
        val a = open(VideoPreviewActivity::class.java, "3002").get()
        // The player appearing is the signal the test waits on before comparing bytes.
        waitUntil { a.binding.playerView.player != null }
        assertArrayEquals(video.readBytes(), cached.readBytes())
        val player = a.binding.playerView.player!!
        // Volume 0 means muted, and REPEAT_MODE_ALL loops the single clip.
        assertEquals(0f, (player as SimpleExoPlayer).volume)
        assertEquals(Player.REPEAT_MODE_ALL, player.repeatMode)
        // Progress shows in a dialog until the download ends.
        a.updateState(DownloadState(192).apply { extras.putInt("key_download_percent", 45) })
        val progress = ShadowDialog.getLatestDialog()
        assertEquals("45%", progress.findViewById<TextView>(R.id.progress_number).text.toString())
        a.updateState(DownloadState(200))
        assertFalse(progress.isShowing)
    }

    @Test
    fun downloadFailureIsReported() {
        video.delete()
        val a = open(VideoPreviewActivity::class.java, "3002").get()
        awaitToast(R.string.download_fail)
        // No player is attached when the download failed.
        assertNull(a.binding.playerView.player)
    }

    @Test
    fun cachedVideoPlaysAtOnceAndSavesToMovies() {
        val a = openCached().get()
        // With the copy already cached, playback is requested at once.
        assertTrue(a.binding.playerView.player!!.playWhenReady)
        click(a.binding.downloadButton)
        // The toast names the file under Movies, with the id as its name.
        awaitToast(R.string.video_download_path, "Movies/New Year Wallpapers/3002.mp4")
    }

    @Test
    fun shareSendsTheVideo() {
        val a = openCached().get()
        click(a.binding.shareButton)
        val chooser = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The wrapped send intent has MIME type video/mp4 and a stream Uri ending in the file
        // name.
        assertEquals("video/mp4", chooser.type)
        assertTrue(chooser.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.path!!.endsWith("3002.mp4"))
    }

    @Test
    fun liveWallpaperChooserThenSuccessDialogOnce() {
        val controller = openCached()
        val a = controller.get()
        click(a.binding.wallpaperButton)
        // The picker is started for a result with request code 100001, and the cached copy's path
        // is saved in SettingsStore preferences beforehand.
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals(100001, started.requestCode)
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.intent.action)
        assertEquals(LiveWallpaperService::class.java.name,
            started.intent.getParcelableExtra<android.content.ComponentName>(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)!!.className)
        assertEquals(cached.absolutePath,
            SettingsStore.getInstance(app).preferences.getString("key_live_wallpaper_path", ""))
        // After RESULT_OK, the test pauses and resumes before checking for the success dialog.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null)
        controller.pause().resume()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()
        // A second resume must not bring the dialog back, so the result is handled once.
        controller.pause().resume()
        assertTrue(!ShadowDialog.getLatestDialog().isShowing)
    }
}
