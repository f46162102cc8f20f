/*
 * Fetches any absolute URL; @Streaming lets the body be read as it arrives instead of being
 * buffered in memory.
 */
package app.wallpaper.network

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface DownloadApi {
    @Streaming
    @GET
    fun download(@Url url: String): Call<ResponseBody>
}
