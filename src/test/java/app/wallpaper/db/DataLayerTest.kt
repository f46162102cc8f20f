/*
 * Exercises the database layer against the bundled assets, with no server. It covers first-start
 * seeding read back through HomePageViewModel and migrateUpdate rebuilding the data while keeping
 * star and download flags. It also checks that migrateUpdate is skipped while seeding, that an
 * asset-less category is handled, and that a version-1 database file is upgraded at start.
 * waitForSeed blocks until seeding ends and must come before any assertion on its rows. tearDown
 * removes "missing" from the shared CategoryIdMap and resets singletons, so each test opens the
 * database anew.
 */
package app.wallpaper.db

import android.app.Application
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import androidx.test.core.app.ApplicationProvider
import app.wallpaper.viewmodel.HomePageViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.io
import testsupport.resetSingletons
import testsupport.waitForSeed
import testsupport.waitUntil

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val db get() = AppDatabase.getInstance(app)
    private val dao get() = db.appDatabase.imageDao()


    @After
    fun tearDown() {
        CategoryIdMap.ids.remove("missing")
        resetSingletons()
    }

    @Test
    fun firstStartSeedsFromAssetsAndTheGridShowsThem() {
        waitForSeed(app)
        // The seed leaves 3 categories, and the greetings version preference is 1.
        assertEquals(3, io { db.appDatabase.categoryDao().getAll() }.size)
        assertEquals(1, SettingsStore.getInstance(app).getPreferenceInt("greetings"))
        val images = HomePageViewModel(app, "").pagedImages
        // A LiveData only computes while it is observed, so an empty observer is attached before
        // waiting for a value.
        images.observeForever { }
        // An empty category name lists all 8 seeded images.
        waitUntil { images.value?.size == 8 }
        val snow = HomePageViewModel(app, "snow").pagedImages
        snow.observeForever { }
        // The snow category lists its three images newest first.
        waitUntil { snow.value?.map { it.id } == listOf("2003", "2002", "2001") }
    }

    @Test
    fun migrateUpdateRebuildsAndKeepsUserState() {
        waitForSeed(app)
        io {
            dao.updateImageStarred("1001", true, 5L)
            db.setDownloaded("2001", true)
            dao.deleteImage("3001")
            // removeAllImages is false, so starred and downloaded rows keep their flags while the
            // deleted 3001 comes back from the assets, restoring all 8 images.
            migrateUpdate(app, categories = true, images = true, removeAllImages = false)
        }
        val all = io { dao.getAllImagesList() }.associateBy { it.id }
        assertEquals(8, all.size)
        assertTrue(all.getValue("1001").isFavorite)
        assertTrue(all.getValue("2001").isDownloaded)
        assertEquals(3, io { db.appDatabase.categoryDao().getAll() }.size)
    }

    @Test
    fun migrateUpdateIsSkippedWhileSeeding() {
        waitForSeed(app)
        // While the flag is set, migrateUpdate returns without rebuilding, so the image deleted
        // just before stays gone: 8 seeded minus 1 is 7.
        DatabaseFlags.isDatabaseInitializing = true
        io { dao.deleteImage("1001"); migrateUpdate(app, true, true, false) }
        assertEquals(7, io { dao.getAllImagesList() }.size)
    }

    @Test
    fun aMissingAssetIsSkippedBySeedAndStopsTheMigrationBeforeItClears() {
        // The category "missing" has no asset file: seeding skips it, and the migration stops
        // before clearing, leaving all 8 images and resetting the flag to false.
        CategoryIdMap.ids["missing"] = 1
        waitForSeed(app)
        io { migrateUpdate(app, false, true, false) }
        assertEquals(8, io { dao.getAllImagesList() }.size)
        assertEquals(false, DatabaseFlags.isDatabaseInitializing)
    }

    @Test
    fun aVersion1DatabaseIsMigratedAtStartKeepingFavouriteAndDownload() {
        // A raw version-1 schema is written under the database name "wallpaper" before the app
        // opens it; onUpgrade is empty because this helper only creates the file.
        FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration.builder(app).name("wallpaper").callback(object : SupportSQLiteOpenHelper.Callback(1) {
                override fun onCreate(db: SupportSQLiteDatabase) {
                    db.execSQL("CREATE TABLE Category (name TEXT NOT NULL, id INTEGER NOT NULL, cover TEXT NOT NULL, title TEXT NOT NULL, count INTEGER NOT NULL, version INTEGER NOT NULL, sortOrder INTEGER NOT NULL, PRIMARY KEY(id))")
                    db.execSQL("CREATE TABLE Image (id TEXT NOT NULL, category_id TEXT NOT NULL, path TEXT NOT NULL, is_active INTEGER NOT NULL, is_favourite INTEGER NOT NULL, favourite_time INTEGER NOT NULL, is_downloaded INTEGER NOT NULL, downloaded_time INTEGER NOT NULL, media_uri TEXT, date_added INTEGER NOT NULL)")
                    db.execSQL("INSERT INTO Category VALUES ('snow', 1, '', '', 0, 0, 0)")
                    db.execSQL("INSERT INTO Image VALUES ('1001', 'fireworks', 'p', 1, 1, 7, 0, -1, NULL, 9)")
                    db.execSQL("INSERT INTO Image VALUES ('2001', 'snow', 'p', 1, 0, -1, 1, 8, 'content://media/1', 9)")
                }
                override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
            }).build()
        ).apply { writableDatabase; close() }
        waitForSeed(app)
        val all = io { dao.getAllImagesList() }.associateBy { it.id }
        // The old favourite_time of 7 becomes starTime, and media_uri becomes uri.
        assertEquals(7L, all.getValue("1001").starTime)
        assertTrue(all.getValue("1001").isFavorite)
        assertTrue(all.getValue("2001").isDownloaded)
        assertEquals("content://media/1", all.getValue("2001").uri)
        // The single version-1 category row gives way to the 3 seeded categories.
        assertEquals(3, io { db.appDatabase.categoryDao().getAll() }.size)
    }
}
