/*
 * Loads the three settings into LiveData once, at creation. Each setter writes SharedPreferences
 * first and then updates its LiveData, so observers only see values that are already stored. The
 * setters assign LiveData.value directly, so they must run on the main thread.
 */
package app.mwp.viewmodel

import android.app.Application
import androidx.core.content.edit
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.wallpaper.db.SettingsStore
import util.AssetReader

/**
 * The auto wallpaper changer's stored choices: on/off (auto_wallpaper_changer), interval index
 * (time_interval_index) and source (auto_wallpaper_type: 1 favourites, 2 downloads, 3 categories).
 * Changing on/off or the interval reschedules or cancels the alarm.
 */
class AutoWallpaperChangerViewModel(application: Application) : AndroidViewModel(application) {
    private val settings = SettingsStore.getInstance(application)
    private val _timeInterval = MutableLiveData(settings.getTimeIntervalIndex())
    private val _actionOnOff = MutableLiveData(settings.getIsAutoChangerEnabled())
    private val _wallpaperType = MutableLiveData(settings.getAutoWallpaperType())
    val timeInterval: LiveData<Int> = _timeInterval
    val actionOnOff: LiveData<Boolean> = _actionOnOff
    val wallpaperType: LiveData<Int> = _wallpaperType

    fun setTimeInterval(index: Int) {
        settings.preferences.edit { putInt("time_interval_index", index) }
        _timeInterval.value = index
        // startAlarms runs after the write, so the new interval is already in the store when it is
        // called.
        AssetReader.startAlarms(getApplication())
    }

    fun setActionOnOff(on: Boolean) {
        settings.preferences.edit { putBoolean("auto_wallpaper_changer", on) }
        _actionOnOff.value = on
        // Turning the changer on or off goes through the same startAlarms call as an interval
        // change.
        AssetReader.startAlarms(getApplication())
    }

    fun setWallpaperType(type: Int) {
        settings.preferences.edit { putInt("auto_wallpaper_type", type) }
        // Only a changed type is posted, so wallpaperType observers do not fire again for the same
        // choice; the source type leaves the alarms as they are.
        if (_wallpaperType.value != type) _wallpaperType.value = type
    }
}
