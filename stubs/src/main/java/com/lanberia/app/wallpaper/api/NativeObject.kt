/*
 * Tests assign the vars; each function returns the latest value.
 */
package com.lanberia.app.wallpaper.api

/**
 * Stand-in for NativeObject, whose values live in a native library that can't be had here. They
 * come from settings instead: the system properties nativeobject.baseUrl, nativeobject.key and
 * nativeobject.iv, or the vars below; key and IV are empty unless set.
 */
class NativeObject {
    companion object {
        var baseUrl: String = System.getProperty("nativeobject.baseUrl", "http://localhost:8080/")
        var key: String = System.getProperty("nativeobject.key", "")
        var initVector: String = System.getProperty("nativeobject.iv", "")

        fun baseUrl() = baseUrl
        fun key() = key
        fun initVector() = initVector
    }
}
