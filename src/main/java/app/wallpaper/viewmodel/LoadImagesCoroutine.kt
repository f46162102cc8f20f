/*
 * Brings the local image table in line with the image list of each content category. A category
 * whose remote version is no newer than the saved one is read from bundled assets; otherwise its
 * list is fetched over the network. Each item is compared with the stored rows to build insert,
 * update and delete lists, which go to the database in one syncImages call. New versions are saved
 * only after that call, so a run that stops early leaves every version untouched. Nothing runs
 * while the database is still initialising.
 */
package app.wallpaper.viewmodel

import android.app.Application
import android.util.Log
import app.wallpaper.db.DatabaseFlags
import app.wallpaper.db.ImageEntity
import model.ImageResponse
import com.google.gson.Gson
import assets.AssetReader
import debug.DebugTrace
import tracing.StackTracer
import api.ApiClient
import api.ImageApi

/**
 * contentVersions maps each category name to its latest known version.
 */
class LoadImagesCoroutine(private val viewModel : MainViewModel, private val contentVersions : HashMap<String, Int>) {

	suspend fun run() {
		if (DatabaseFlags.isDatabaseInitializing) {
			var className = StackTracer.stackTrace()[2].className
			if (className == null) {
				className = "null"
			} else {
				className = className.substringAfterLast(".")
			}
			Log.e("WALL_newyear#" + className, "loadImages - isDatabaseInitializing")
			return
		}
		try {
			var startTime = System.currentTimeMillis()

			var application = viewModel.getApplication<Application>()
			var msg = "loadImages - contentVersion: " + contentVersions;
			var stacktrace = Throwable().stackTrace
			var className = stacktrace[2].className
			if (className == null) {
				className = "null"
			} else {
				className = className.substringAfterLast(".")
			}
			Log.d("WALL_newyear#" + className, msg)

			// Keyed by name. Matched rows are removed below, so whatever remains was absent from
			// every category list.
			var imageMap = java.util.HashMap<String, ImageEntity>()
			for (imageEntity in viewModel.database.roomDatabase.imageDao().getAll()) {
				imageMap.put(imageEntity.name, imageEntity)
			}
			var insertList = ArrayList<ImageEntity>()
			var updateList = ArrayList<ImageEntity>()
			var deleteList = ArrayList<ImageEntity>()

			for ((category, version) in contentVersions) {
				var localVersion = viewModel.preferences.getVersion(category)

				DebugTrace.log("loadImages - localVersion: " + localVersion)
				// Category is up to date: read the local copy instead of requesting it
				val imageResponse : List<ImageResponse>? = if (version <= localVersion) {
					var json = AssetReader.read(application, category)
					var type = ImageListTypeToken().type
					Gson().fromJson(json, type)
				} else {
					ApiClient.initialize()
					// execute() blocks until the response arrives. A non-success response gives a
					// null body, and a network exception is caught at the end.
					ApiClient.retrofit().create(ImageApi::class.java).getImages(category).execute().body()
				}
				// One missing list aborts the whole run, so no changes or versions are written for
				// any category.
				if (imageResponse == null) {
					DebugTrace.logError("loadImages - imageResponse is null")
					return
				}
				for (imageData in imageResponse) {
					var imageEntity = ImageEntity(0, imageData.name, imageData.url, imageData.thumbnail, imageData.description ?: "", imageData.category, imageData.version, false, -1L, false, -1L, null, imageData.time)
					if (imageMap.containsKey(imageEntity.name)) {
						var image = imageMap[imageEntity.name]
						if (image == null) {
							continue
						}
						// Only a changed URL or version triggers an update; differences in other
						// fields leave the row as it is.
						if (imageEntity.url != image.url || (imageEntity.version != image.version)) {
							updateList.add(imageEntity)
						}
						imageMap.remove(imageEntity.name)
					} else {
						insertList.add(imageEntity)
					}
				}
			}
			// Example: the database holds A, B and C, and the responses list A with a new URL plus
			// D. A is updated and D inserted. Of B and C, only a row that is neither favourite nor
			// downloaded is deleted.
			for (image in imageMap.values) {
				if (!image.isFavorite && !image.isDownloaded) {
					deleteList.add(image)
				}
			}

			var msg2 = "loadImages - insert size: " + insertList.size + " - update size: " + updateList.size + " - delete size: " + deleteList.size;
			var stacktrace2 = Throwable().stackTrace
			var className2 = stacktrace2[2].className
			if (className2 == null) {
				className2 = "null"
			} else {
				className2 = className2.substringAfterLast(".")
			}
			Log.d("WALL_newyear#" + className2, msg2)

			viewModel.database.syncImages(insertList, updateList, deleteList);

			for ((category, version) in contentVersions) {
				viewModel.preferences.setVersion(category, version)
			}

			var msg3 = "loadImages - time: " + (System.currentTimeMillis() - startTime);
			var stacktrace3 = Throwable().stackTrace
			var className3 = stacktrace3[2].className
			if (className3 == null) {
				className3 = "null"
			} else {
				className3 = className3.substringAfterLast(".")
			}
			Log.d("WALL_newyear#" + className3, msg3)

		} catch (e : java.lang.Exception) {
			var className = StackTracer.stackTrace()[2].className
			if (className == null) {
				className = "null"
			} else {
				className = className.substringAfterLast(".")
			}
			Log.d("WALL_newyear#" + className, "loadImages - " + e)
		}
	}
}
