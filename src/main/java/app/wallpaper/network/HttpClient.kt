/*
 * Makes RetrofitClient reachable by the name HttpClient; both name the same object.
 */
package app.wallpaper.network

typealias HttpClient = RetrofitClient
