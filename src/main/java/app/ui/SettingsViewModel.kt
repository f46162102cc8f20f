/*
 * Gives the settings page the shared settings store and applies a theme by saving it and then
 * setting AppCompat's night mode, which recreates running activities so they use it.
 */
package app.ui

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.edit
import androidx.lifecycle.AndroidViewModel
import app.wallpaper.db.SettingsStore

/** Settings page state: the settings store, and the theme (key_theme, an AppCompatDelegate night mode). */
class SettingsViewModel(application: Application) : AndroidViewModel(application) {
    @JvmField
    val settingsStore = SettingsStore.getInstance(application)

    fun setTheme(mode: Int) {
        settingsStore.preferences.edit { putInt("key_theme", mode) }
        AppCompatDelegate.setDefaultNightMode(mode)
    }
}
