/*
 * Room data-access layer for the images table: LiveData queries feed observers, plain queries
 * serve one-off reads, and UPDATE statements change per-image user state. Most reads match
 * isDeleted against the passed time. initDatabase and migrateUpdate write -1 there for new rows,
 * so passing -1 selects them, and a different value written by updateImageFlag takes a row out of
 * those results.
 */
package app.wallpaper.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
abstract class ImageDao {
    @Query("SELECT COUNT(*) FROM images WHERE category = :category AND isDeleted = :time")
    abstract fun countImagesInCategory(category: String, time: Long): Int

    @Query("SELECT * FROM images WHERE id = :id AND isDeleted = :time")
    abstract fun findImage(id: String, time: Long): ImageEntity

    @Query("SELECT * FROM images WHERE category = :category AND isDeleted = :time ORDER BY time DESC")
    abstract fun observeImages(category: String, time: Long): LiveData<List<ImageEntity>>

    @Query("SELECT * FROM images WHERE isDeleted = :time ORDER BY time DESC")
    abstract fun observeImages(time: Long): LiveData<List<ImageEntity>>

    @Query("SELECT COUNT(*) FROM images WHERE isDeleted = :time")
    abstract fun observeImageCount(time: Long): LiveData<Int>

    @Query("SELECT COUNT(*) FROM images WHERE category = :category AND isDeleted = :time")
    abstract fun observeCategoryCount(category: String, time: Long): LiveData<Int>

    // paged latest feed (newest first)
    @Query("""
        SELECT * FROM images 
        WHERE isDeleted = :time 
        ORDER BY time DESC 
        LIMIT :limit OFFSET :offset
    """)
    /**
     * OFFSET counts rows, not pages: with limit 20, offset 40 returns the 41st to 60th newest
     * rows, and an offset past the end gives an empty list.
     */
    abstract fun observeLatestPage(time: Long, limit: Int, offset: Int): LiveData<List<ImageEntity>>

    // paged top feed (by starTime desc)
    @Query("""
        SELECT * FROM images 
        WHERE isDeleted = :time 
        ORDER BY starTime DESC 
        LIMIT :limit OFFSET :offset
    """)
    /**
     * Rows with equal starTime have no defined order between them, so OFFSET paging can repeat or
     * skip such rows across pages; rows still holding -1 sort after any larger starTime.
     */
    abstract fun observeTopPage(time: Long, limit: Int, offset: Int): LiveData<List<ImageEntity>>

    @Query("SELECT * FROM images WHERE category = :category AND isDeleted = :time ORDER BY time DESC LIMIT :limit OFFSET :offset")
    abstract fun observePagedImagesByCategory(category: String, time: Long, limit: Int, offset: Int): LiveData<List<ImageEntity>>

    // paged category feed (by starTime desc)
    @Query("""
    SELECT * FROM images 
    WHERE category = :category 
      AND isDeleted = :time
    ORDER BY starTime DESC
    LIMIT :limit OFFSET :offset
    """)
    abstract fun observeFilteredPage(
        category: String,
        time: Long,
        limit: Int,
        offset: Int
    ): LiveData<List<ImageEntity>>

    /**
     * Unlike the feed queries, this does not filter on isDeleted, so a row marked through
     * updateImageFlag can still come back.
     */
    @Query("SELECT * FROM images ORDER BY time DESC LIMIT 1")
    abstract fun getFirstImage(): ImageEntity

    /**
     * Without ORDER BY, SQL does not define which ten rows are returned.
     */
    @Query("SELECT * FROM images LIMIT 10")
    abstract fun observeImagesLive(): LiveData<List<ImageEntity>>

    @Query("SELECT * FROM images")
    abstract fun observeAllImages(): LiveData<List<ImageEntity>>

    @Query("SELECT * FROM images WHERE id = :id")
    abstract fun observeImage(id: String): LiveData<ImageEntity>

    @Query("SELECT * FROM images WHERE id = :id")
    abstract fun getImage(id: String): ImageEntity

    /**
     * With REPLACE, inserting an id that already exists removes the old row and stores the new
     * one, so reseeding overwrites rows instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract fun insertImages(images: MutableList<ImageEntity>)

    @Query("UPDATE images SET time = :time WHERE id = :id")
    abstract fun updateImageTime(id: String, time: Long)

    /**
     * The setDeleted argument is written to starTime, the column that observeTopPage and
     * observeFilteredPage sort by.
     */
    @Query("UPDATE images SET isStarred = :flag, starTime = :setDeleted WHERE id = :id")
    abstract fun updateImageStarred(id: String, flag: Boolean, setDeleted: Long)

    /**
     * setDeleted becomes the row's isDeleted, and the filtered queries return only rows whose
     * isDeleted equals the time they are given.
     */
    @Query("UPDATE images SET isFlagged = :flag, isDeleted = :setDeleted WHERE id = :id")
    abstract fun updateImageFlag(id: String, flag: Boolean, setDeleted: Long)

    @Query("UPDATE images SET isDownloaded = :downloaded, localPath = :path WHERE id = :id")
    abstract fun updateImageState(id: String, path: String?, downloaded: Boolean)

    @Query("UPDATE images SET localPath = :path WHERE id = :id")
    abstract fun updateImagePath(id: String, path: String?)

    @Query("DELETE FROM images WHERE id = :id")
    abstract fun deleteImage(id: String)

    @Query("DELETE FROM images")
    abstract fun clearCache()

    @Query("DELETE FROM images")
    abstract fun deleteAllImages()

    @Query("SELECT * FROM images")
    abstract fun getAllImagesList(): MutableList<ImageEntity>

    @Query("SELECT * FROM images")
    abstract fun getAllImagesForUpdate(): MutableList<ImageEntity>

    /**
     * Inserts run first, then state updates, then deletes, all in one transaction, so an exception
     * rolls back every step. An id present in both the insert and delete lists ends up removed.
     */
    @Transaction
    open fun syncImages(insertImages: MutableList<ImageEntity>, updateImages: MutableList<ImageEntity>, deleteImages: MutableList<ImageEntity>) {
        insertImages(insertImages)
        for (image in updateImages) {
            updateImageState(image.id, image.path, image.downloaded)
        }
        for (image in deleteImages) {
            deleteImage(image.id)
        }
    }
}
