/*
 * Picks one random image id for the auto wallpaper changer's chosen source.
 */
package com.lanberia.app.wallpaper.data

import androidx.room.Dao
import androidx.room.Query

/** The image an auto wallpaper source points at. */
data class TypeRef(val imageId: String)

/**
 * Other type values match no row, so getRef then returns null, as it does when no image qualifies.
 */
@Dao
interface TypeDao {
    /**
     * A random image of the source: 1 favourites, 2 downloads, 3 all images.
     */
    @Query("SELECT id AS imageId FROM images WHERE (:type = 1 AND isStarred = 1) OR (:type = 2 AND isFlagged = 1) OR :type = 3 ORDER BY RANDOM() LIMIT 1")
    fun getRef(type: Int): TypeRef?
}
