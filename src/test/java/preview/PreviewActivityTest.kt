/*
 * Drives PreviewActivity for the seeded image 1001 against the stub server and checks what each of
 * its controls does. Every test opens the activity through PreviewTestBase. It then uses await to
 * run the main looper and its delayed posts until loading, which happens off the main thread, has
 * finished. Outcomes are read from Robolectric shadows (started intents, notifications, dialogs,
 * toasts) and from the database rows.
 */
package preview

import android.Manifest
import android.app.NotificationManager
import android.app.WallpaperManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.lanberia.app.wallpaper.activity.PreviewActivity
import com.lanberia.app.wallpaper.newyear.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import testsupport.io
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PreviewActivityTest : PreviewTestBase() {

    /**
     * Returns only once the full image is decoded and the share button shows, the state the
     * control tests start from.
     */
    private fun openLoaded(): PreviewActivity = open(PreviewActivity::class.java, "1001").get().also { a ->
        await { a.binding.imageView.isReady && a.binding.shareButton.visibility == View.VISIBLE }
    }

    @Test
    fun imageLoadsAndTapTogglesControls() {
        // The image arrives before the window is laid out, then shows once it is.
        val c = build(PreviewActivity::class.java, "1001").create().start()
        // build stops before postCreate and resume, so the view has no size yet; waiting for this
        // log line fixes the order the test needs: the image reaches setImageToView while the view
        // size is still 0.
        await { ShadowLog.getLogs().any { it.msg == "setImageToView - view size = 0" } }
        // Finishing the lifecycle lays the window out, after which the image that arrived early
        // must still be shown.
        val a = c.postCreate(null).resume().visible().get()
        await { a.binding.imageView.isReady && a.binding.shareButton.visibility == View.VISIBLE }
        // The item's url ends in the served path, so the full image comes from the stub server's
        // files.
        assertTrue(a.wallpaperItem.url.endsWith("/newyear/v1/images/1001.png"))
        // Each tap on the image flips the controls: the first hides the share and wallpaper
        // buttons, the second brings them back.
        click(a.binding.imageView)
        assertEquals(View.GONE, a.binding.shareButton.visibility)
        assertEquals(View.GONE, a.binding.wallpaperButton.visibility)
        click(a.binding.imageView)
        assertEquals(View.VISIBLE, a.binding.wallpaperButton.visibility)
        click(a.binding.backButton)
        assertTrue(a.isFinishing)
    }

    @Test
    fun favouriteTogglesDatabaseAndIcon() {
        val a = openLoaded()
        click(a.binding.favoriteButton)
        // Selection is awaited rather than read straight after the click, since it may change only
        // after background work.
        await { a.binding.favoriteButton.isSelected }
        assertTrue(io { dao.getImage("1001") }.isFavorite)
        click(a.binding.favoriteButton)
        await { !a.binding.favoriteButton.isSelected }
    }

    @Test
    fun shareSendsTheFileThroughTheFileProvider() {
        val a = openLoaded()
        click(a.binding.shareButton)
        // The chooser is started asynchronously, so the test waits until an activity start is
        // recorded before taking it.
        await { shadowOf(a).peekNextStartedActivity() != null }
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real send intent under EXTRA_INTENT; its EXTRA_STREAM must be a
        // Uri of the app's FileProvider authority.
        val stream = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.lanberia.app.wallpaper.newyear.fileprovider", stream.authority)
    }

    @Test
    fun downloadSavesToPicturesWithToastAndNotification() {
        val a = openLoaded()
        click(a.binding.downloadButton)
        // The expected text is built from the same resource and relative path; the name is the id
        // with a .jpg ending, though the served source is a PNG.
        awaitToast(R.string.image_download_path, "Pictures/New Year Wallpapers/1001.jpg")
        val nm = app.getSystemService(NotificationManager::class.java)
        // Exactly one notification is posted for the finished download.
        assertEquals(1, shadowOf(nm).allNotifications.size)
        // The download records a MediaStore content Uri on the image row.
        assertTrue(io { dao.getImage("1001") }.uri!!.startsWith("content://media/"))
    }

    @Test
    fun aMissingFullImageHidesTheOverlayAndDownloadShowsDownloadFail() {
        // Deleting the served full-size file makes the stub server answer its request with 404.
        server.file("images/1001.png").delete()
        val a = open(PreviewActivity::class.java, "1001").get()
        await { a.binding.imageView.isReady } // the chain falls back to the preview image
        await { a.binding.loadingLayout.visibility == View.GONE }
        // With no full image, a download shows download_fail instead of a path toast.
        click(a.binding.downloadButton)
        awaitToast(R.string.download_fail)
        // A copy that fails reports no path, so no download is recorded as done.
        assertEquals("" to "", a.viewModel.copyFileToStorage(app, File(app.cacheDir, "gone.jpg"), false))
    }

    @Test
    fun belowApi29TheStoragePermissionIsAskedThenSettingsOffered() {
        val a = openLoaded()
        // Robolectric reports the SDK through Build.VERSION.SDK_INT, so rewriting the static field
        // sends the activity down its pre-Android 10 branch, where saving needs
        // WRITE_EXTERNAL_STORAGE.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        try {
            click(a.binding.downloadButton)
            // The first click only requests the permission; nothing grants it, so it stays denied.
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).lastRequestedPermission.requestedPermissions[0])
            // Clears recorded starts so the intent checked below is the one the dialog sends.
            shadowOf(a).clearNextStartedActivities()
            // A second click while still denied shows a dialog offering the app's settings instead
            // of asking again.
            click(a.binding.downloadButton)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(dialog.isShowing)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            await { shadowOf(a).peekNextStartedActivity() != null }
            // The positive button opens this app's details page in system settings.
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).nextStartedActivity.action)
        } finally {
            // SDK_INT is a process-wide static, so it is put back to the configured 35 even when
            // an assertion fails, or later tests would take the old-API branch.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
    }

    /** Robolectric 4.18's own WallpaperManager shadow needs an API 36 class; this one records what is set. */
    @Implements(WallpaperManager::class)
    class WallpaperShadow {
        /**
         * Keyed by the which flags, so a test sees which screens got a bitmap; being static it
         * outlives each test and is cleared at the start.
         */
        companion object { val set = HashMap<Int, Bitmap>() }

        /**
         * Replaces only this four-argument setBitmap; it stores the bitmap and returns 1, a
         * non-zero id, since the real call returns zero on failure.
         */
        @Implementation
        fun setBitmap(bitmap: Bitmap, crop: Rect?, backup: Boolean, which: Int): Int = 1.also { set[which] = bitmap }
    }

    @Test
    @Config(shadows = [WallpaperShadow::class])
    fun setAsLockScreenWallpaper() {
        WallpaperShadow.set.clear()
        val a = openLoaded()
        click(a.binding.wallpaperButton)
        val views = ArrayList<View>()
        // The mode choices are found by their text in the latest dialog's view tree;
        // findViewsWithText matches any text containing the word, ignoring case, so the next line
        // picks the exact match.
        ShadowDialog.getLatestDialog().window!!.decorView
            .findViewsWithText(views, app.getString(R.string.mode_lock), View.FIND_VIEWS_WITH_TEXT)
        click(views.first { (it as TextView).text == app.getString(R.string.mode_lock) })
        awaitToast(R.string.set_wallpaper_successfully)
        // Only the lock flag may be present; FLAG_SYSTEM among the keys would mean the home screen
        // changed too.
        assertEquals(setOf(WallpaperManager.FLAG_LOCK), WallpaperShadow.set.keys)
        // Choosing a mode closes the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
