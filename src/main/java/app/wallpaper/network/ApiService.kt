/*
 * Retrofit endpoints for the app config and the category list, both resolved against the client's
 * base URL and parsed by its Gson converter.
 */
package app.wallpaper.network

import model.CategoryResponse
import model.ConfigResponse
import retrofit2.Call
import retrofit2.http.GET

interface ApiService {
    @GET("newyear/v1/config.json")
    fun getConfig(): Call<ConfigResponse>

    @GET("newyear/v1/categories.json")
    fun getCategories(): Call<List<CategoryResponse>>
}
