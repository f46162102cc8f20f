package com.lanberia.app.wallpaper.glide

import android.content.Context
import android.os.Build
import android.util.Log
import b3.h_2
import com.bumptech.glide.load.DecodeFormat
import f2.d_2
import f2.e_2
import l2.k_2
import z2.a_2

/**
 * Each call to createRequestOptions builds a new options object, so callers never share or change
 * one instance.
 */
class MyGlideModule : a_2() {
    companion object {
        @JvmStatic
        fun createRequestOptions(): h_2 {
            return h_2()
                .h(k_2.c)
                .l(DecodeFormat.PREFER_RGB_565)
                .B(60000)
        }
    }

    override fun b(context: Context, builder: d_2) {
        builder.l = Log.ERROR

        val resourceMap = builder.b
        val marker = d_2.b_2()
        // On Q and above the marker is stored under its own class. Below Q any earlier entry for
        // that class is removed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            resourceMap.a[d_2.b_2::class.java] = marker
        } else {
            resourceMap.a.remove(d_2.b_2::class.java)
        }

        val requestOptions = createRequestOptions()
        builder.m = e_2(builder, requestOptions)
    }
}
