/*
 * Retrofit endpoint that fetches the image list of one category as JSON, with the category name
 * filling the path.
 */
package api

import model.ImageResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface ImageApi {
    @GET("newyear/v1/images/{category}.json")
    fun getImages(@Path("category") category: String): Call<List<ImageResponse>>
}
