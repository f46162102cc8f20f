/*
 * Gives migrateUpdate's category JSON parse the List<CategoryResponse> type through its type
 * property.
 */
package app.wallpaper.db

import model.CategoryResponse
import reflect.TypeCapture

class MigrateCategoryListTypeToken : TypeCapture<List<CategoryResponse>>()
