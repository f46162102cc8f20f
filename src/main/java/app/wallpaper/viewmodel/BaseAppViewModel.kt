package app.wallpaper.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.wallpaper.db.AppDatabase
import app.wallpaper.db.SettingsStore

open class BaseAppViewModel(application: Application) : AndroidViewModel(application) {
    val database = AppDatabase.getInstance(application)
    val settings = SettingsStore.getInstance(application)
}
