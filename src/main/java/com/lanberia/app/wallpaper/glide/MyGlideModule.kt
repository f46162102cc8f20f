/*
 * Sets Glide's app-wide defaults: only errors are logged, bitmaps decode through ImageDecoder from
 * Android 10 (API 29) on, and every request starts from createRequestOptions, which stays public
 * so callers can build the same options.
 */
package com.lanberia.app.wallpaper.glide

import android.content.Context
import android.os.Build
import android.util.Log
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions

@GlideModule
class MyGlideModule : AppGlideModule() {
    companion object {
        @JvmStatic
        fun createRequestOptions(): RequestOptions {
            // Disk cache keeps only the original fetched data, RGB_565 drops alpha to halve pixel
            // memory, and the timeout is 60000 ms.
            return RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .format(DecodeFormat.PREFER_RGB_565)
                .timeout(60000)
        }
    }

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        builder.setLogLevel(Log.ERROR)

        builder.setImageDecoderEnabledForBitmaps(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)

        val requestOptions = createRequestOptions()
        builder.setDefaultRequestOptions(requestOptions)
    }
}
