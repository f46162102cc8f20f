/*
 * Runs LoadConfigJob against the stub server after rewriting the server's files in place through
 * server.file. It then checks the database rows and the settings the job leaves behind. The job
 * runs on the io helper, and its results are awaited with waitUntil. setUp creates MainViewModel
 * and waits for the seed, so every sync starts from the 8 seeded images.
 */
package app.wallpaper.viewmodel

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.wallpaper.db.AppDatabase
import com.lanberia.app.wallpaper.api.NativeObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.StubServerRule
import testsupport.io
import testsupport.resetSingletons
import testsupport.waitForSeed
import testsupport.waitUntil

@RunWith(RobolectricTestRunner::class)
class SyncTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val dao get() = AppDatabase.getInstance(app).appDatabase.imageDao()
    private lateinit var server: StubServerRule
    private lateinit var viewModel: MainViewModel

    @Before
    fun setUp() {
        server = StubServerRule()
        viewModel = MainViewModel(app)
        waitForSeed(app)
    }

    @After
    fun tearDown() {
        server.stop()
        resetSingletons()
    }

    private fun image(id: String, url: String) =
        """{"name":"$id","url":"$url","thumbnail":"t","description":"d","category":"greetings","version":3,"time":1,"title":"x"}"""

    @Test
    fun loadConfigSyncsCategoriesAndImagesKeepingFavourites() {
        // 3001 is starred before the sync to show that a starred image survives it.
        io { dao.updateImageStarred("3001", true, 1L) }
        // Raises categoryVersion from 1 to 2, and replaces the config's image time with 1234,
        // which getImageTime returns at the end.
        server.file("config.json").writeText(server.file("config.json").readText()
            .replace("\"categoryVersion\": 1", "\"categoryVersion\": 2").replace("2905417703000", "1234"))
        server.file("categories.json").writeText("""[{"name":"lights","title":"Lights","imageUrl":"i","sortOrder":3,"isVisible":true,"count":1,"version":1}]""")
        // The new greetings list holds only 3003, so 3002, unlisted and not starred, is dropped,
        // while the starred 3001 stays.
        server.file("images/greetings.json").writeText("[" + image("3003", "newyear/v1/images/3003.png") + "]")

        io { LoadConfigJob(viewModel).run() }
        waitUntil { io { dao.getAllImagesList().map { it.id }.sorted() } == listOf("1001", "1002", "1003", "2001", "2002", "2003", "3001", "3003") }
        waitUntil { viewModel.settings.getPreferenceInt("greetings") == 2 }
        waitUntil { viewModel.settings.preferences.getInt("key_category_version", 1) == 2 }
        assertEquals("Lights", io { AppDatabase.getInstance(app).appDatabase.categoryDao().getAll() }.single { it.name == "lights" }.title)
        assertTrue(io { dao.getImage("3001") }.isFavorite)
        val prefs = viewModel.settings.preferences
        // The ad platform, ad time limit, vote-dialog and realtime flags are copied from
        // config.json into the settings.
        assertEquals("unity", prefs.getString("ads_platform", null))
        assertEquals(120000L, prefs.getLong("ads_limit_time", 0))
        assertTrue(prefs.getBoolean("show_vote_dialog", false))
        assertTrue(prefs.getBoolean("realtime_updated_image", false))
        assertEquals(1234L, viewModel.settings.getImageTime())
    }

    @Test
    fun aChangedImageGetsItsNewPathAsLocalPath() {
        // The changed 3001 entry gets its new url stored as its localPath.
        server.file("images/greetings.json").writeText("[" + image("3001", "newyear/v1/images/new.png") + "," + image("3002", "newyear/v1/videos/3002.mp4") + "]")
        io { LoadConfigJob(viewModel).run() }
        waitUntil { io { dao.getImage("3001") }.localPath == "newyear/v1/images/new.png" }
    }

    @Test
    fun aMissingConfigOrADownServerChangesNothing() {
        // The first run has no config.json, and the second points at port 1 where nothing listens;
        // neither run stores ads_platform or changes the greetings version.
        server.file("config.json").delete()
        io { LoadConfigJob(viewModel).run() }
        NativeObject.baseUrl = "http://127.0.0.1:1/"
        io { LoadConfigJob(viewModel).run() }
        assertFalse(viewModel.settings.preferences.contains("ads_platform"))
        assertEquals(1, viewModel.settings.getPreferenceInt("greetings"))
    }
}
