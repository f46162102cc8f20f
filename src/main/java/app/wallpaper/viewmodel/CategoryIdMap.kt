/*
 * Exposes app.wallpaper.db.CategoryIdMap.ids to view-model code as getDefaults().
 */
package app.wallpaper.viewmodel

object CategoryIdMap {
    fun getDefaults() = app.wallpaper.db.CategoryIdMap.ids
}
