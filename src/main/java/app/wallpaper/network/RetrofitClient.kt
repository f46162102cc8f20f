/*
 * Holds the process's single Retrofit instance, which init builds on first use. Callers must call
 * init before reading retrofit, or the lateinit read throws.
 */
package app.wallpaper.network

import com.lanberia.app.wallpaper.api.NativeObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The one HTTP client; its base URL is NativeObject.baseUrl(). */
object RetrofitClient {
    lateinit var retrofit: Retrofit

    fun init() {
        // Rebuilds only when there is no instance yet or the base URL differs, so repeated init
        // calls keep the same instance.
        if (!::retrofit.isInitialized || retrofit.baseUrl().toString() != NativeObject.baseUrl()) {
            retrofit = Retrofit.Builder()
                .baseUrl(NativeObject.baseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }
    }
}
