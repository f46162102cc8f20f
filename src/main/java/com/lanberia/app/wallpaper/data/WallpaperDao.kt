/*
 * Room DAO over the images table that renames ImageDao's inherited queries for callers and adds
 * the favourite and downloaded lists plus the downloaded flag update.
 */
package com.lanberia.app.wallpaper.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import app.wallpaper.db.ImageDao
import app.wallpaper.db.ImageEntity

/**
 * The image queries as the app calls them: ImageDao's queries under the callers' names, and the
 * favourite and downloaded lists.
 */
@Dao
abstract class WallpaperDao : ImageDao() {
    fun countImages(time: Long) = observeImageCount(time)
    fun countImagesByCategory(categoryId: String, time: Long) = observeCategoryCount(categoryId, time)
    fun getAllImages(time: Long) = observeImages(time)
    fun getImagesByCategory(categoryId: String, time: Long) = observeImages(categoryId, time)
    /**
     * Callers pass offset before limit, but the inherited page queries take limit first, so the
     * arguments are swapped here and on the next line.
     */
    fun getPagedImages(time: Long, offset: Int, limit: Int) = observeTopPage(time, limit, offset)
    fun getPagedImagesByCategory(categoryId: String, time: Long, offset: Int, limit: Int) = observeFilteredPage(categoryId, time, limit, offset)
    fun getImageById(imageId: String) = observeImage(imageId)
    fun updateFavorite(id: String, value: Boolean, time: Long) = updateImageStarred(id, value, time)
    fun getAll() = getAllImagesList()
    fun first(): ImageEntity? = getFirstImage()
    fun updateTime(id: String, time: Long) = updateImageTime(id, time)
    fun findImage(imageId: String): ImageEntity? = getImage(imageId)
    /**
     * With two arguments this resolves to ImageDao's findImage overload, not the one-argument
     * findImage above.
     */
    fun findImageAt(imageId: String, time: Long): ImageEntity? = findImage(imageId, time)

    /**
     * Most recently starred first, by starTime.
     */
    @Query("SELECT * FROM images WHERE isStarred = 1 ORDER BY starTime DESC")
    abstract fun getFavoriteImages(): LiveData<List<ImageEntity>>

    /**
     * The downloaded list is the rows with isFlagged set, newest time first.
     */
    @Query("SELECT * FROM images WHERE isFlagged = 1 ORDER BY time DESC")
    abstract fun getDownloadedImages(): LiveData<List<ImageEntity>>

    /**
     * Writes isFlagged and isDownloaded together, so the two flags end equal for this row.
     */
    @Query("UPDATE images SET isFlagged = :downloaded, isDownloaded = :downloaded WHERE id = :id")
    abstract fun setDownloaded(id: String, downloaded: Boolean)
}
