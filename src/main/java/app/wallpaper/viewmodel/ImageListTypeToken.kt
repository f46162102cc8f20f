/*
 * Carries the generic type List<ImageResponse> so Gson can parse image lists.
 */
package app.wallpaper.viewmodel

import model.ImageResponse
import com.google.gson.reflect.TypeToken

class ImageListTypeToken : TypeToken<List<ImageResponse>>()
