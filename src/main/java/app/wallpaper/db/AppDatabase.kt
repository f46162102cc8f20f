/*
 * Process-wide wrapper around the Room database class of the same name in another package, built
 * once with the application context. Its methods forward to categoryDao and imageDao. queryImages
 * picks the DAO query by whether a category id is given and returns LiveData that Room refreshes
 * when the tables change.
 */
package app.wallpaper.db

import android.content.Context
import androidx.lifecycle.LiveData

/**
 * The app's entry to the Room database: the writes that span several DAO calls.
 */
class AppDatabase private constructor(context: Context) {

    val appDatabase = com.lanberia.app.wallpaper.db.AppDatabase.getInstance(context)

    // Other names callers use for the Room database and the members below
    val roomDatabase get() = appDatabase
    val database get() = appDatabase
    val db get() = appDatabase
    val store get() = appDatabase
    fun replaceCategories(categories: List<CategoryEntity>) = insertCategories(categories)
    fun getCategory() = getCurrentCategory()
    fun updateMediaUri(id: String, uri: String?) = setDownloadedUri(id, uri)

    fun insertCategories(categories: List<CategoryEntity>) = appDatabase.categoryDao().insertAll(categories)

    fun syncImages(insertImages: MutableList<ImageEntity>, updateImages: MutableList<ImageEntity>, deleteImages: MutableList<ImageEntity>) =
        appDatabase.imageDao().syncImages(insertImages, updateImages, deleteImages)

    /**
     * Null when the DAO finds no row.
     */
    fun getCurrentCategory(): CategoryEntity? = appDatabase.categoryDao().getFirst()

    /** Writing a category again makes Room notify the observers of its table. */
    fun updateCategory(category: CategoryEntity) = appDatabase.categoryDao().update(category)

    fun setDownloaded(id: String, downloaded: Boolean) = appDatabase.imageDao().setDownloaded(id, downloaded)

    fun setDownloadedUri(id: String, uri: String?) = appDatabase.imageDao().updateImagePath(id, uri)

    /** The newest images, all or of one category, one page at a time. */
    fun queryImages(categoryId: String, offset: Int, limit: Int): LiveData<List<ImageEntity>> =
        if (categoryId.isEmpty()) appDatabase.imageDao().observeLatestPage(-1, limit, offset)
        else appDatabase.imageDao().observePagedImagesByCategory(categoryId, -1, limit, offset)

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        fun getDatabase(context: Context) = getInstance(context)

        fun getInstance(context: Context): AppDatabase {
            // Double-checked locking: the volatile read skips the lock once the instance exists,
            // and the second check inside the lock stops two threads from each building one.
            return instance ?: synchronized(this) {
                // The application context keeps the singleton from holding on to an activity.
                instance ?: AppDatabase(context.applicationContext).also { instance = it }
            }
        }
    }
}
