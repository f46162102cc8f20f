/*
 * Forwards to RetrofitClient; retrofit() throws until initialize() has built the instance.
 */
package api

import app.wallpaper.network.RetrofitClient

object ApiClient {
    fun initialize() = RetrofitClient.init()
    fun retrofit() = RetrofitClient.retrofit
}
