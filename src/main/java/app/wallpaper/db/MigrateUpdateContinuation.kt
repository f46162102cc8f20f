/*
 * Reloads categories and/or images from the bundled assets into an existing database, as chosen by
 * the boolean arguments, while keeping each image's user state. It returns at once when
 * DatabaseFlags.isDatabaseInitializing is set. Otherwise it holds that flag until both phases end,
 * so another run that checks the flag in the meantime is skipped. Categories are rebuilt by
 * deleting all rows and reinserting them. Images are rebuilt by snapshotting the current rows by
 * id, parsing every asset, emptying the table and inserting the merged list.
 */
package app.wallpaper.db

import android.content.Context
import android.util.Log
import assets.AssetReader
import debug.DebugTrace
import json.JsonConverter
import model.CategoryResponse
import model.ImageResponse

fun migrateUpdate(context: Context, categories: Boolean, images: Boolean, removeAllImages: Boolean) {
    DebugTrace.trace("migrateUpdate")
    if (DatabaseFlags.isDatabaseInitializing) {
        DebugTrace.traceSkip("migrateUpdate - isDatabaseInitializing")
        return
    }
    DatabaseFlags.isDatabaseInitializing = true
    val startTime = System.currentTimeMillis()
    val database = AppDatabase.getInstance(context)

    if (categories) {
        try {
            val categoriesJson = AssetReader.read(context, "categories")
            val categories: List<CategoryResponse> = JsonConverter().fromJson(categoriesJson, MigrateCategoryListTypeToken().type)
            // The entities are built before the delete below, so a read or parse failure throws
            // before any category row is removed.
            val categoryEntities = categories.map {
                CategoryEntity(
                    name = it.name,
                    id = it.name.hashCode(),
                    title = it.title,
                    cover = it.imageUrl,
                    sortOrder = it.sortOrder,
                    isVisible = it.isVisible
                )
            }
            database.db.categoryDao().deleteAllCategories()
            database.insertCategories(categoryEntities)
        } catch (e: Exception) {
            // the log tag ends with the simple name of the calling class
            val className = Throwable().stackTrace[2].className
            Log.e("WALL_newyear#" + (className?.substring(className.lastIndexOf(".") + 1) ?: "null"), "migrateUpdate - categories", e)
        }
    }

    if (images) {
        // used to keep the user state of the previously stored images
        val hashMap = database.db.imageDao().getAllImagesForUpdate().associateBy { entity -> entity.id }

        try {
            val images = mutableListOf<ImageEntity>()

            CategoryIdMap.ids.forEach { (category, categoryId) ->
                val imagesJson = AssetReader.read(context, category)
                val loadedImages: List<ImageResponse> = JsonConverter().fromJson(imagesJson, MigrateImageListTypeToken().type)

                loadedImages.forEach { image ->
                    val hash = hashMap[image.id]
                    // Example: a stored row with isStarred true and starTime 500 gives a new row
                    // with the asset's title and time but isStarred true and starTime 500. An id
                    // not in the map gets false, -1 and a null localPath. Stored rows whose ids
                    // appear in no asset are lost when the table is emptied.
                    images.add(
                        ImageEntity(
                            id = image.id,
                            path = image.path,
                            title = image.title,
                            description = image.description ?: "",
                            categoryId = image.categoryId,
                            time = image.time,
                            isStarred = hash?.isStarred ?: false,
                            starTime = hash?.starTime ?: -1,
                            isFlagged = hash?.isFlagged ?: false,
                            isDeleted = hash?.isDeleted ?: -1,
                            localPath = hash?.localPath,
                            thumbnail = image.thumbnailUrl
                        )
                    )
                }
            }
            if (removeAllImages)
                database.db.imageDao().clearCache()
            else
                database.db.imageDao().deleteAllImages()
            // Reached only if every asset parsed, so a parse error throws before the
            // clear above.
            database.syncImages(images, mutableListOf(), mutableListOf())
            // Category ids are stored only after the images are written, so a failed image phase
            // leaves the stored ids unchanged.
            CategoryIdMap.ids.forEach { (category, categoryId) ->
                SettingsStore.getInstance(context).setPreferenceInt(category, categoryId)
            }
            val sizeClassName = Throwable().stackTrace[2].className
            Log.d("WALL_newyear#" + (sizeClassName?.substring(sizeClassName.lastIndexOf(".") + 1) ?: "null"), "migrateUpdate - images size: " + images.size)
            database.getCurrentCategory()?.let { category ->
                database.updateCategory(category)
            }
        } catch (e: Exception) {
            val className = Throwable().stackTrace[2].className
            Log.e("WALL_newyear#" + (className?.substring(className.lastIndexOf(".") + 1) ?: "null"), "migrateUpdate - images", e)
        }
    }

    DatabaseFlags.isDatabaseInitializing = false

    // get time elapsed
    val timeElapsedInMilliseconds = System.currentTimeMillis() - startTime
    val timeClassName = Throwable().stackTrace[2].className
    Log.d("WALL_newyear#" + (timeClassName?.substring(timeClassName.lastIndexOf(".") + 1) ?: "null"), "migrateUpdate - time: $timeElapsedInMilliseconds")
}
