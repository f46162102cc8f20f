/*
 * Before each test, a fresh stub server is started and the first-start seed is awaited; after it,
 * the server stops and the app, library and Glide singletons are cleared so the next test's new
 * Application starts clean. build puts the seeded row and the animation flag in the intent and
 * leaves the lifecycle to the caller, while open runs it through setup. await, click and
 * awaitToast then drive the main looper until the state a test expects appears.
 */
package preview

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import app.wallpaper.db.AppDatabase
import com.bumptech.glide.Glide
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import testsupport.StubServerRule
import testsupport.io
import testsupport.resetSingletons
import testsupport.waitForSeed
import testsupport.waitUntil
import java.time.Duration

/** Seeded database + stub server; opens a preview the way the gallery does ("key_image"). */
abstract class PreviewTestBase {
    val app: Application = ApplicationProvider.getApplicationContext()
    lateinit var server: StubServerRule
    val dao get() = AppDatabase.getInstance(app).appDatabase.imageDao()

    @Before
    fun startUp() {
        server = StubServerRule()
        waitForSeed(app)
    }

    @After
    fun tearDown() {
        server.stop()
        resetSingletons()
        Glide.tearDown()
    }

    fun <T : Activity> build(cls: Class<T>, id: String): ActivityController<T> {
        // The whole database row travels as the extra, so it is read before the activity exists.
        val intent = Intent(app, cls).putExtra("key_image", io { dao.getImage(id) })
            .putExtra("key_allow_animation", false)
        return Robolectric.buildActivity(cls, intent)
    }

    fun <T : Activity> open(cls: Class<T>, id: String): ActivityController<T> = build(cls, id).setup()

    /** waitUntil that also moves the main looper's clock, so delayed posts run. */
    fun await(cond: () -> Boolean) = waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); cond() }

    fun click(view: View) {
        view.performClick()
    }

    fun awaitToast(res: Int, vararg args: Any): String {
        val text = app.getString(res, *args)
        // Compares with the string resolved from the same resource and arguments, so a wrong
        // argument or resource ends as a timeout.
        await { ShadowToast.getTextOfLatestToast() == text }
        return text
    }
}
