/*
 * Single shared holder of the app's SharedPreferences, created once through getInstance and read
 * through typed getters. Each getter falls back to a fixed default when its key is missing. The
 * file is named after the package plus _preferences, the name PreferenceManager uses for default
 * preferences.
 */
package app.wallpaper.db

import android.content.Context
import androidx.core.content.edit

class SettingsStore private constructor(context: Context) {

    @JvmField
    val preferences = context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)
    val sharedPreferences get() = preferences
    val isAutoChangerEnabled get() = getIsAutoChangerEnabled()
    fun getIsAutoChangerEnabled(): Boolean = preferences.getBoolean("auto_wallpaper_changer", false)
    @get:JvmName("autoWallpaperTypeValue")
    val autoWallpaperType get() = getAutoWallpaperType()
    fun getAutoWallpaperType(): Int = preferences.getInt("auto_wallpaper_type", 1)
    /**
     * Missing keys read as -1. initDatabase and migrateUpdate store category ids here with the
     * category name as the key.
     */
    fun getPreferenceInt(key: String) = preferences.getInt(key, -1)
    fun getImageTime() = preferences.getLong("key_image_time", 2905417703000)
    fun getSortBy() = preferences.getInt("key_sort_by", 2)
    fun getTimeIntervalIndex() = preferences.getInt("time_interval_index", 2)
    fun isPaginationEnabled() = getIsPaginationEnabled()
    fun getIsPaginationEnabled(): Boolean = preferences.getBoolean("key_pagination", false)

    fun getVersion(key: String) = getPreferenceInt(key)
    fun setVersion(key: String, value: Int) = setPreferenceInt(key, value)

    fun setPreferenceInt(key: String, value: Int) {
        // The edit extension applies rather than commits by default, so the disk write is
        // asynchronous while later in-process reads already see the value.
        preferences.edit { putInt(key, value) }
    }

    companion object {
        @Volatile
        private var instance: SettingsStore? = null

        fun get(context: Context) = getInstance(context)

        fun getInstance(context: Context): SettingsStore {
            // Double-checked locking: the @Volatile field lets reads skip the lock once the
            // instance is set, and the second check inside synchronized stops two threads from
            // both constructing one.
            return instance ?: synchronized(this) {
                instance ?: SettingsStore(
                    context
                ).also { instance = it }
            }
        }
    }
}
