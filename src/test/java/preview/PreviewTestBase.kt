package preview

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import app.wallpaper.db.AppDatabase
import app.wallpaper.db.DatabaseFlags
import com.bumptech.glide.Glide
import com.lanberia.app.wallpaper.api.NativeObject
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import testsupport.StubServerRule
import testsupport.io
import testsupport.resetSingletons
import testsupport.waitUntil
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration

/** Seeded database + stub server; opens a preview the way the gallery does ("key_image"). */
abstract class PreviewTestBase {
    val app: Application = ApplicationProvider.getApplicationContext()
    lateinit var server: StubServerRule
    private lateinit var slow: HttpServer
    val dao get() = AppDatabase.getInstance(app).appDatabase.imageDao()

    @Before
    fun startUp() {
        server = StubServerRule()
        slow = slowProxy(server.dataDir)
        waitUntil { io { dao.getAllImagesList().size } == 8 && !DatabaseFlags.isDatabaseInitializing }
    }

    @After
    fun tearDown() {
        server.stop()
        slow.stop(0)
        resetSingletons()
        Glide.tearDown()
    }

    /**
     * Serves the stub data 300 ms late, so the first layout pass comes before the image as on a device
     * (Robolectric lays out only when the test moves the clock).
     */
    private fun slowProxy(dir: File) = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            Thread.sleep(300)
            val file = File(dir, ex.requestURI.path.removePrefix("/"))
            if (file.isFile) {
                ex.sendResponseHeaders(200, file.length())
                ex.responseBody.use { out -> file.inputStream().use { it.copyTo(out) } }
            } else ex.sendResponseHeaders(404, -1)
            ex.close()
        }
        start()
        NativeObject.baseUrl = "http://127.0.0.1:${address.port}/"
    }

    fun <T : Activity> open(cls: Class<T>, id: String): ActivityController<T> {
        val intent = Intent(app, cls).putExtra("key_image", io { dao.getImage(id) })
            .putExtra("key_allow_animation", false)
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /** waitUntil that also moves the main looper's clock, so delayed posts run. */
    fun await(cond: () -> Boolean) = waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); cond() }

    fun click(view: View) {
        view.performClick()
    }

    fun awaitToast(res: Int, vararg args: Any): String {
        val text = app.getString(res, *args)
        await { ShadowToast.getTextOfLatestToast() == text }
        return text
    }
}
