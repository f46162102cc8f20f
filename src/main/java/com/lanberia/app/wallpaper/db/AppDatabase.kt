package com.lanberia.app.wallpaper.db

import android.app.ActivityManager
import android.content.Context
import android.util.Log
import com.lanberia.app.wallpaper.MainApplication
import com.lanberia.app.wallpaper.data.CategoryDao
import app.wallpaper.db.ImageDao
import app.wallpaper.db.ImageEntity
import app.wallpaper.db.CategoryEntity
import com.lanberia.app.wallpaper.data.TypeDao
import com.lanberia.app.wallpaper.data.WallpaperDao
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import java.util.BitSet
import java.util.Objects
import java.util.TreeMap
import java.util.concurrent.Executor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The concrete subclass is not written here. buildDatabase loads it by name with reflection.
 */
@Database(entities = [ImageEntity::class, CategoryEntity::class], version = 4, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun imageDao(): WallpaperDao
    abstract fun categoryDao(): CategoryDao
    abstract fun recordDao(): ImageDao
    abstract fun typeDao(): TypeDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        /**
         * The column is NOT NULL, so existing rows need a default. With 1, every category already
         * stored comes out active.
         */
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE Category ADD COLUMN is_active INTEGER NOT NULL DEFAULT 1")
            }
        }
        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // SQLite's ALTER TABLE cannot add a primary key. So the table is rebuilt: create a
                // copy, fill it, drop the old one, rename. ind is not copied, and AUTOINCREMENT
                // numbers the copied rows.
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS " +
                        "ImageNew (" +
                        "ind INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "id TEXT NOT NULL, " +
                        "category_id TEXT NOT NULL, " +
                        "path TEXT NOT NULL, " +
                        "is_active INTEGER NOT NULL, " +
                        "is_favourite INTEGER NOT NULL, " +
                        "favourite_time INTEGER NOT NULL, " +
                        "is_downloaded INTEGER NOT NULL, " +
                        "downloaded_time INTEGER NOT NULL, " +
                        "media_uri TEXT, " +
                        "date_added INTEGER NOT NULL" +
                        ")"
                )
                database.execSQL(
                    "INSERT INTO ImageNew (" +
                        "id, category_id, path," +
                        "is_active, is_favourite, favourite_time, " +
                        "is_downloaded, downloaded_time, media_uri," +
                        "date_added" +
                        ") " +
                        "SELECT id, category_id, path," +
                        "is_active, is_favourite, favourite_time, " +
                        "is_downloaded, downloaded_time, media_uri," +
                        "date_added " +
                        "FROM Image"
                )
                // The drop must come before the rename, because "Image" has to be free for
                // ImageNew to take it.
                database.execSQL("DROP TABLE Image")
                database.execSQL("ALTER TABLE ImageNew RENAME TO Image")
            }
        }

        val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Both columns are NOT NULL, so rows already stored get '' and 0.
                database.execSQL("ALTER TABLE Image ADD COLUMN video_name TEXT NOT NULL DEFAULT ''")
                database.execSQL("ALTER TABLE Image ADD COLUMN duration INTEGER NOT NULL DEFAULT 0")
                // Version 4 keeps the images in table images: created as Room's schema has it, with
                // each old row's id, path, category and favourite and download state.
                database.execSQL("CREATE TABLE IF NOT EXISTS `images` (`ind` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT NOT NULL, `path` TEXT NOT NULL, `thumbnail` TEXT NOT NULL, `description` TEXT NOT NULL, `category` TEXT NOT NULL, `version` INTEGER NOT NULL, `isStarred` INTEGER NOT NULL, `starTime` INTEGER NOT NULL, `isFlagged` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL, `localPath` TEXT, `time` INTEGER NOT NULL, `title` TEXT NOT NULL, `isDownloaded` INTEGER NOT NULL)")
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_images_id` ON `images` (`id`)")
                database.execSQL(
                    "INSERT OR REPLACE INTO images (id, path, thumbnail, description, category, version, isStarred, starTime, " +
                        "isFlagged, isDeleted, localPath, time, title, isDownloaded) " +
                        "SELECT id, path, '', '', category_id, 0, is_favourite, favourite_time, " +
                        "is_downloaded, -1, media_uri, date_added, '', is_downloaded FROM Image"
                )
                val applicationContext = MainApplication.getContext()
                // The launched work runs on IO and this method does not wait for it. The migration
                // finishes before that work does.
                GlobalScope.launch(Dispatchers.IO) {
                    app.wallpaper.db.migrateUpdate(applicationContext, true, true, false)
                }
            }
        }

        class OnCreateCallback(private val context: Context) : RoomDatabase.Callback() {
            override fun onCreate(db: SupportSQLiteDatabase) {
                // Launched on IO without waiting, so onCreate returns before the work runs.
                GlobalScope.launch(Dispatchers.IO) {
                    app.wallpaper.db.initDatabase(context)
                }
            }
        }

        fun buildDatabase(context: Context): AppDatabase {
            return Room.databaseBuilder(context, AppDatabase::class.java, "wallpaper")
                // Registers each migration by start and end version
                // Migrations are grouped as start version, then end version, then migration.
                // TreeMap keeps end versions sorted. A second migration for the same pair replaces
                // the first and logs a warning.
                .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4)
                .addCallback(OnCreateCallback(context))
                // Write-ahead logging unless the device is low on RAM
                // The implementation name is the class path relative to its package, with dots
                // replaced by underscores and "_Impl" appended.
                // com.lanberia.app.wallpaper.db.AppDatabase becomes "AppDatabase_Impl", and a nested
                // Outer.Inner would become "Outer_Inner_Impl".
                // Each reflection failure is rethrown as a RuntimeException that names AppDatabase, so
                // a missing or inaccessible implementation stops the build.
                // Matches every required type converter with one from the configuration
                // The search runs from the last configured converter to the first, so when
                // several are assignable the latest-added wins. Index -1 means no match and
                // leads to the exception below.
                // Every configured converter must have been matched by some requirement, or the build
                // fails. With no converters and no requirements, both loops do nothing.
                .build()
        }

        fun getInstance(context: Context): AppDatabase {
            return instance ?: synchronized(this) {
                instance ?: buildDatabase(context.applicationContext).also { instance = it }
            }
        }
    }
}
