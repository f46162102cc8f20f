/*
 * Fetches the category list from the API, writes to the database only categories that are new or
 * whose version, name or image changed, then stores the given categoryVersion. Network and
 * database calls block, and LoadConfigJob launches run() on Dispatchers.IO. An exception is logged
 * and swallowed; one raised before the version write leaves the old version stored.
 */
package app.wallpaper.viewmodel

import android.util.Log
import app.wallpaper.db.CategoryEntity
import app.wallpaper.network.ApiService
import app.wallpaper.network.RetrofitClient
import app.wallpaper.util.CallerStackUtil
import app.wallpaper.util.ErrorLogger

class LoadCategoriesJob(
    private val viewModel: MainViewModel,
    private val categoryVersion: Int
) {
    
    fun run() {
        try {
            val startTime = System.currentTimeMillis()
            RetrofitClient.init()
            val apiService = RetrofitClient.retrofit.create(ApiService::class.java)
            // execute() blocks; a null body ends the job without saving the version, so a later
            // config with the same higher version triggers another attempt.
            val categoryResponses = apiService.getCategories().execute().body()
            
            if (categoryResponses == null) {
                val msg = "loadCategories - categoryResponses is null"
                Log.e("WALL_newyear#" + Throwable().stackTrace[2].className?.substringAfterLast('.'), msg)
                return
            }
            
            val msg = "loadCategories - size: $categoryResponses"
            Log.d("WALL_newyear#" + Throwable().stackTrace[2].className?.substringAfterLast('.'), msg)
            
            val categories = viewModel.database.appDatabase.categoryDao().getAll()
            // Indexed by id so each response is matched with one lookup.
            val categoryMap = categories.associateBy { it.id() }
            val entities = ArrayList<CategoryEntity>()
            
            for (c in categoryResponses) {
                if (!categoryMap.containsKey(c.id())) {
                    // The second field is computed from the id's hashCode rather than taken from
                    // the response.
                    entities.add(CategoryEntity(c.id(), c.id().hashCode(), c.image(), c.name(), c.count(), c.version()))
                } else {
                    val category = categoryMap[c.id()]
                    if (category != null) {
                        // A change to count alone causes no rewrite; for example, the same
                        // version, name and image with count 10 against 12 is skipped.
                        if (c.version() != category.version() || c.name() != category.name() || c.image() != category.image()) {
                            entities.add(CategoryEntity(c.id(), c.id().hashCode(), c.image(), c.name(), c.count(), c.version()))
                        }
                    }
                }
            }
            
            // Receives only new or changed entities, which may be an empty list.
            viewModel.database.replaceCategories(entities)
            
            val editor = viewModel.settings.preferences.edit()
            editor.putInt("key_category_version", categoryVersion)
            editor.apply()
            val updateTime = System.currentTimeMillis() - startTime
            Log.d("WALL_newyear#" + Throwable().stackTrace[2].className?.substringAfterLast('.'), "updateCategories - time: $updateTime")
        } catch (e: Exception) {
            ErrorLogger.log(
                "WALL_newyear#",
                CallerStackUtil.getStackTrace("loadCategories")[2].className?.substringAfterLast('.') ?: "null",
                "loadCategories",
                e
            )
        }
    }
}
