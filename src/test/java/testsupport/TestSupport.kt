/*
 * Tests call StubServerRule and waitForSeed to prepare, and waitUntil and io to observe results.
 * resetSingletons undoes process-wide state afterwards, because Robolectric gives each test a new
 * Application while static fields survive.
 */
package testsupport

import android.app.Application
import android.os.Looper
import app.wallpaper.db.AppDatabase
import app.wallpaper.db.DatabaseFlags
import com.lanberia.app.wallpaper.api.NativeObject
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.io.File
import java.nio.file.Files
import java.util.concurrent.Executors

/** Runs block off the main thread (Room refuses main-thread queries) and returns its result. */
fun <T> io(block: () -> T): T = Executors.newSingleThreadExecutor().let { e ->
    try { e.submit(block).get() } finally { e.shutdown() }
}

/** Idles the main looper until cond holds, failing after timeoutMs. */
fun waitUntil(timeoutMs: Long = 15000, cond: () -> Boolean) {
    // The deadline is wall-clock time, so idling and sleeping both count against it.
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Idling first runs everything already posted, so a condition that is already true costs a
        // single pass.
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        // check throws IllegalStateException with this message once the deadline has passed,
        // failing the test.
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        // Short sleeps let background threads progress between looper passes.
        Thread.sleep(20)
    }
}

/** Waits until the first-start seed has written the 8 bundled images and is done. */
fun waitForSeed(app: Application) = waitUntil {
    // Both parts are needed: the row count alone could reach its target while the seed is still
    // marked as running.
    io { AppDatabase.getInstance(app).appDatabase.imageDao().getAllImagesList().size } == 8 && !DatabaseFlags.isDatabaseInitializing
}

/** Serves a fresh copy of stubs/data and points NativeObject.baseUrl at it. */
class StubServerRule {
    /**
     * Each rule copies stubs/data into a new temp folder, so files a test deletes are gone only
     * for that test.
     */
    val dataDir: File = Files.createTempDirectory("stubdata").toFile().also { File("stubs/data").copyRecursively(it) }
    val server = StubServer(dataDir)
    /**
     * start binds port 0 and returns the port actually used, so no fixed port is needed.
     */
    val baseUrl = "http://127.0.0.1:${server.start()}/"

    init {
        // Set in init so the app's requests from then on reach this server; it stays set until
        // another rule replaces it.
        NativeObject.baseUrl = baseUrl
    }

    /**
     * Paths are relative to newyear/v1, as in file("images/1001.png").
     */
    fun file(path: String) = File(dataDir, "newyear/v1/$path")

    fun stop() {
        server.stop()
        dataDir.deleteRecursively()
    }
}

/** The app (and AndroidViewModelFactory, which keeps the first Application) keeps process-wide singletons; each Robolectric test gets a new application. */
fun resetSingletons() {
    // Cleared so the next ViewModel factory is built for the new Application.
    androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    // This database is closed before its field is dropped, so its connection does not outlive the
    // test.
    com.lanberia.app.wallpaper.db.AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.let {
        (it.get(null) as com.lanberia.app.wallpaper.db.AppDatabase?)?.close()
        it.set(null, null)
    }
    for (c in listOf(app.wallpaper.db.AppDatabase::class.java, app.wallpaper.db.SettingsStore::class.java)) {
        c.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }
    // Cleared so the next test's waitForSeed sees only its own seed's flag.
    DatabaseFlags.isDatabaseInitializing = false
    // FileProvider keeps each authority's roots for the process, while each test gets new data folders.
    (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
}
