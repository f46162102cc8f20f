/*
 * Gives migrateUpdate's image JSON parse the List<ImageResponse> type through its type property.
 */
package app.wallpaper.db

import model.ImageResponse
import reflect.TypeCapture

class MigrateImageListTypeToken : TypeCapture<List<ImageResponse>>()
