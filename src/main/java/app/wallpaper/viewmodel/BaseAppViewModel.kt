/*
 * Base view model that gives every subclass the database, the settings store and one shared
 * image-selection state.
 */
package app.wallpaper.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.wallpaper.db.AppDatabase
import app.wallpaper.db.SettingsStore

/**
 * The database and the settings store every view model works with. repository, preferences and
 * pref are the names some callers use for them.
 */
open class BaseAppViewModel(application: Application) : AndroidViewModel(application) {
    val database = AppDatabase.getInstance(application)
    val settings = SettingsStore.getInstance(application)
    /**
     * These aliases return the same objects as database and settings, not copies.
     */
    val repository get() = database
    val preferences get() = settings
    val pref get() = settings

    /** Pages that select images for deletion: the selected ids and whether selection mode is on. */
    val selectedItems: MutableMap<String, Boolean> = mutableMapOf()
    /**
     * Starts with no value, so observers see nothing until a page sets selection mode.
     */
    val selectionMode = MutableLiveData<Boolean>()
}
