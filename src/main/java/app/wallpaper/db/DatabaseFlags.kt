package app.wallpaper.db

// set while the database is being seeded or migrated; a migration started meanwhile is skipped
object DatabaseFlags {
    /**
     * Reset to false only at the end of initDatabase and migrateUpdate.
     */
    var isDatabaseInitializing = false
}
