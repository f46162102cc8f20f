package com.lanberia.app.wallpaper.db

import android.app.ActivityManager
import android.content.Context
import android.util.Log
import com.lanberia.app.wallpaper.MainApplication
import com.lanberia.app.wallpaper.data.CategoryDao
import app.wallpaper.db.ImageDao
import app.wallpaper.db.InitDatabaseContinuation
import app.wallpaper.db.MigrateUpdateContinuation
import com.lanberia.app.wallpaper.data.WallpaperDao
import e1.l_2
import e1.p_2
import e1.r_2
import i1.a_2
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
abstract class AppDatabase : l_2() {
    abstract fun imageDao(): WallpaperDao
    abstract fun categoryDao(): CategoryDao
    abstract fun recordDao(): ImageDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        /**
         * The column is NOT NULL, so existing rows need a default. With 1, every category already
         * stored comes out active.
         */
        val MIGRATION_1_2 = object : f1.a_2(1, 2) {
            override fun a(database: a_2) {
                database.r("ALTER TABLE Category ADD COLUMN is_active INTEGER NOT NULL DEFAULT 1")
            }
        }
        val MIGRATION_2_3 = object : f1.a_2(2, 3) {
            override fun a(database: a_2) {
                // SQLite's ALTER TABLE cannot add a primary key. So the table is rebuilt: create a
                // copy, fill it, drop the old one, rename. ind is not copied, and AUTOINCREMENT
                // numbers the copied rows.
                database.r(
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
                database.r(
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
                database.r("DROP TABLE Image")
                database.r("ALTER TABLE ImageNew RENAME TO Image")
            }
        }

        val MIGRATION_3_4 = object : f1.a_2(3, 4) {
            override fun a(database: a_2) {
                // Both columns are NOT NULL, so rows already stored get '' and 0.
                database.r("ALTER TABLE Image ADD COLUMN video_name TEXT NOT NULL DEFAULT ''")
                database.r("ALTER TABLE Image ADD COLUMN duration INTEGER NOT NULL DEFAULT 0")
                val applicationContext = MainApplication.INSTANCE
                // The launched work runs on IO and this method does not wait for it. The migration
                // finishes before that work does.
                GlobalScope.launch(Dispatchers.IO) {
                    app.wallpaper.db.MigrateUpdateContinuation(true, true, false)
                }
            }
        }

        class OnCreateCallback(private val context: Context) : l_2.a_2() {
            override fun a(db: a_2) {
                // Launched on IO without waiting, so a returns before the work runs.
                GlobalScope.launch(Dispatchers.IO) {
                    app.wallpaper.db.InitDatabaseContinuation()
                }
            }
        }

        fun buildDatabase(context: Context): AppDatabase {
            val migrationContainer = l_2.b_2()
            val migrations = arrayOf<f1.a_2>(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4)
            val migrationVersions = HashSet<Int>()
            for (migration in migrations) {
                migrationVersions.add(migration.a)
                migrationVersions.add(migration.b)
            }
            // Registers each migration by start and end version
            for (migration in migrations) {
                val startVersion = migration.a
                val endVersion = migration.b
                // Migrations are grouped as start version, then end version, then migration.
                // TreeMap keeps end versions sorted. A second migration for the same pair replaces
                // the first and logs a warning.
                var targetMap = migrationContainer.a[startVersion]
                if (targetMap == null) {
                    targetMap = TreeMap()
                    migrationContainer.a[startVersion] = targetMap
                }
                val existing = targetMap[endVersion]
                if (existing != null) {
                    Log.w("ROOM", "Overriding migration $existing with $migration")
                }
                targetMap[endVersion] = migration
            }
            val callbacks = ArrayList<l_2.a_2>()
            callbacks.add(OnCreateCallback(context))
            val queryExecutor: Executor = p.a_2.c
            val openHelperFactory = j1.c_2()
            val activityManager = context.getSystemService("activity") as ActivityManager?
            // Write-ahead logging unless the device is low on RAM
            val journalMode = if (activityManager != null && !activityManager.isLowRamDevice) 3 else 2
            val transactionExecutor = queryExecutor
            val configuration = e1.c_2(
                context, "wallpaper", openHelperFactory, migrationContainer, callbacks, false,
                journalMode, queryExecutor, transactionExecutor, false, true, false, null, null, null,
                null, null
            )
            val packageName = AppDatabase::class.java.getPackage().name
            val canonicalName = AppDatabase::class.java.canonicalName
            // The implementation name is the class path relative to its package, with dots
            // replaced by underscores and "_Impl" appended.
            // com.lanberia.app.wallpaper.db.AppDatabase becomes "AppDatabase_Impl", and a nested
            // Outer.Inner would become "Outer_Inner_Impl".
            val implName = (if (packageName.isNotEmpty()) canonicalName.substring(packageName.length + 1) else canonicalName)
                .replace('.', '_') + "_Impl"
            // Each reflection failure is rethrown as a RuntimeException that names AppDatabase, so
            // a missing or inaccessible implementation stops the build.
            val implInstance = try {
                Class.forName(
                    if (packageName.isEmpty()) implName else "$packageName.$implName",
                    true,
                    AppDatabase::class.java.classLoader
                ).newInstance()
            } catch (e: ClassNotFoundException) {
                throw RuntimeException(
                    "cannot find implementation for " + AppDatabase::class.java.canonicalName + ". " + implName + " does not exist"
                )
            } catch (e: IllegalAccessException) {
                throw RuntimeException("Cannot access the constructor" + AppDatabase::class.java.canonicalName)
            } catch (e: InstantiationException) {
                throw RuntimeException("Failed to create an instance of " + AppDatabase::class.java.canonicalName)
            }
            val database = implInstance as l_2
            val openHelper = database.d(configuration)
            database.d = openHelper
            val copyOpenHelper = database.l(p_2::class.java, openHelper)
            if (copyOpenHelper != null) {
                copyOpenHelper.u = configuration
            }
            if (database.l(e1.b_2::class.java, database.d) != null) {
                Objects.requireNonNull(database.e)
                throw NullPointerException()
            }
            // Only journalMode 3 turns on write-ahead logging. The same flag goes to both the open
            // helper and g.
            val writeAheadLogging = journalMode == 3
            database.d.setWriteAheadLoggingEnabled(writeAheadLogging)
            database.h = callbacks
            database.b_4 = transactionExecutor
            database.c = r_2(transactionExecutor)
            database.f = false
            database.g = writeAheadLogging
            // Matches every required type converter with one from the configuration
            val requiredTypeConverters: Map<Class<*>, List<Class<*>>> = database.e()
            val usedConverters = BitSet()
            for ((daoClass, converterClasses) in requiredTypeConverters) {
                for (converterClass in converterClasses) {
                    // The search runs from the last configured converter to the first, so when
                    // several are assignable the latest-added wins. Index -1 means no match and
                    // leads to the exception below.
                    var index = configuration.f.size - 1
                    while (true) {
                        if (index < 0) {
                            index = -1
                            break
                        }
                        if (converterClass.isAssignableFrom(configuration.f[index].javaClass)) {
                            usedConverters.set(index)
                            break
                        }
                        index--
                    }
                    if (index < 0) {
                        throw IllegalArgumentException(
                            "A required type converter (" + converterClass + ") for " +
                                daoClass.canonicalName + " is missing in the database configuration."
                        )
                    }
                    database.l[converterClass] = configuration.f[index]
                }
            }
            // Every configured converter must have been matched by some requirement, or the build
            // fails. With no converters and no requirements, both loops do nothing.
            for (index in configuration.f.size - 1 downTo 0) {
                if (!usedConverters.get(index)) {
                    val converter = configuration.f[index]
                    throw IllegalArgumentException(
                        "Unexpected type converter " + converter +
                            ". Annotate TypeConverter class with @ProvidedTypeConverter annotation or remove this converter from the builder."
                    )
                }
            }
            return database as AppDatabase
        }
    }
}
