/*
 * Supplies the live wallpaper path, read from settings on every access, empty when none is stored.
 */
package com.lanberia.app.wallpaper.service

import app.wallpaper.db.SettingsStore
import live.BaseLiveWallpaperService

class LiveWallpaperService : BaseLiveWallpaperService() {
    override val wallpaperPath: String
        get() = SettingsStore.get(this).preferences.getString("key_live_wallpaper_path", "").orEmpty()
}
