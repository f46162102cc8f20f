/*
 * Seeds the database from bundled assets: first the category list, then one image list per entry
 * of CategoryIdMap.ids. Each phase runs in its own try, so a category failure does not stop image
 * seeding. DatabaseFlags.isDatabaseInitializing stays raised for the whole run, which makes a
 * migrateUpdate started meanwhile return without work. After the images are written, each
 * category's id is stored in SettingsStore under the category's name.
 */
package app.wallpaper.db

import android.content.Context
import android.util.Log
import assets.AssetReader
import json.JsonConverter
import model.CategoryResponse
import model.ImageResponse

fun initDatabase(context: Context) {
    // the log tag ends with the simple name of the calling class
    val callerClassName = Throwable().stackTrace[2].className
    // The tag keeps the text after the last dot of the class name: a.b.Foo gives Foo, and a name
    // with no dot gives index -1 + 1 = 0 and is kept whole.
    Log.d("WALL_newyear#" + (callerClassName?.substring(callerClassName.lastIndexOf(".") + 1) ?: "null"), "initDatabase")
    DatabaseFlags.isDatabaseInitializing = true
    val startTime = System.currentTimeMillis()
    val database = AppDatabase.getInstance(context)

    try {
        val categoriesJson = AssetReader.read(context, "categories")
        val categories: List<CategoryResponse> = JsonConverter().fromJson(categoriesJson, InitCategoryListTypeToken().type)
        database.insertCategories(categories.map {
            // The id is the name's hashCode, the same rule migrateUpdate uses, so a category gets
            // the same id on both paths.
            CategoryEntity(
                name = it.name,
                id = it.name.hashCode(),
                title = it.title,
                cover = it.imageUrl,
                sortOrder = it.sortOrder,
                isVisible = it.isVisible
            )
        })
    } catch (e: Exception) {
        val className = Throwable().stackTrace[2].className
        Log.e("WALL_newyear#" + (className?.substring(className.lastIndexOf(".") + 1) ?: "null"), "initDatabase - categories", e)
    }

    try {
        val images = mutableListOf<ImageEntity>()

        CategoryIdMap.ids.forEach { (category, categoryId) ->
            val imagesJson = AssetReader.read(context, category)
            // A category with no asset is skipped, and the other categories still load.
            if (imagesJson == null) {
                return@forEach
            }
            val loadedImages: List<ImageResponse> = JsonConverter().fromJson(imagesJson, InitImageListTypeToken().type)
            // Every row starts unstarred and unflagged, with starTime and isDeleted at -1 and no
            // localPath. Through REPLACE this also wipes any user state held by an earlier row
            // with the same id.
            loadedImages.forEach { image ->
                images.add(
                    ImageEntity(
                        id = image.id,
                        path = image.path,
                        title = image.title,
                        description = image.description ?: "",
                        categoryId = image.categoryId,
                        time = image.time,
                        isStarred = false,
                        starTime = -1,
                        isFlagged = false,
                        isDeleted = -1,
                        localPath = null,
                        thumbnail = image.thumbnailUrl
                    )
                )
            }
        }
        // Empty update and delete lists make this a single transactional insert of all images.
        database.syncImages(images, mutableListOf(), mutableListOf())
        CategoryIdMap.ids.forEach { (category, categoryId) ->
            SettingsStore.getInstance(context).setPreferenceInt(category, categoryId)
        }
        val sizeClassName = Throwable().stackTrace[2].className
        Log.d("WALL_newyear#" + (sizeClassName?.substring(sizeClassName.lastIndexOf(".") + 1) ?: "null"), "initDatabase - images size: " + images.size)
        database.getCurrentCategory()?.let { category ->
            database.updateCategory(category)
        }
    } catch (e: Exception) {
        val className = Throwable().stackTrace[2].className
        Log.e("WALL_newyear#" + (className?.substring(className.lastIndexOf(".") + 1) ?: "null"), "initDatabase - images", e)
    }

    // Reached even when a phase failed, because each phase catches its own Exception.
    DatabaseFlags.isDatabaseInitializing = false

    // get time elapsed
    val timeElapsed = System.currentTimeMillis() - startTime
    val timeClassName = Throwable().stackTrace[2].className
    Log.d("WALL_newyear#" + (timeClassName?.substring(timeClassName.lastIndexOf(".") + 1) ?: "null"), "initDatabase - time: $timeElapsed")
}
