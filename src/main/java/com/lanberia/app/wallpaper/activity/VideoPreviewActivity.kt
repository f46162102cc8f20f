package com.lanberia.app.wallpaper.activity

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.viewModelScope
import b4.j_2
import c4.g_2
import com.lanberia.app.wallpaper.download.DownloadState
import com.lanberia.app.wallpaper.newyear.R
import preview.BasePreviewActivity
import com.lanberia.app.wallpaper.preview.PreviewClickListener
import com.lanberia.app.wallpaper.util.ToastUtil
import app.wallpaper.viewmodel.DownloadVideoWallpaperCoroutine
import java.util.Objects
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import m5.m_2
import m5.q_2
import m5.s_2
import n5.a_2
import n5.f0_2
import w3.e1_2
import w3.f1_2
import w3.h0_2
import w3.l_2
import w4.x_2

class VideoPreviewActivity : BasePreviewActivity() {

    private var isLiveStarted: Boolean = false
    private var resumeCount = 0

    // Builds the player with a custom load control
    private val player: f1_2 by lazy {
        a_2.d(true)
        a_2.d(true)
        val loadControl = l_2(m_2(true, 65536), 50000, 50000, 2500, 5000, -1, false, 0, false)
        val builder = f1_2.b_2(this)
        a_2.d(!builder.s)
        builder.f = loadControl
        a_2.d(!builder.s)
        builder.s = true
        f1_2(builder)
    }

    override fun updateState(downloadState: DownloadState) {
        super.updateState(downloadState)
        when (downloadState.code) {
            // Code 200 runs initExoPlayer again. onCreate has already called it once, so each 200
            // event repeats the setup on the same player instance.
            200 -> {
                initExoPlayer()
            }
            else -> {}
        }
    }

    private fun initExoPlayer() {
        val videoFile = viewModel.getVideoFile(viewModel.getApplication<Application>())
        val videoUri = if (videoFile.exists()) Uri.fromFile(videoFile) else null
        val msg = "initExoPlayer - uri: $videoUri"
        // Tag with the simple name of the calling class
        val className: String? = Throwable().stackTrace[2].className
        // Keeps the text after the last dot, so "x.y.Z" gives the tag "WALL_newyear#Z". A name
        // with no dot is kept whole, because lastIndexOf returns -1.
        Log.d(
            "WALL_newyear#" + (if (className == null) "null" else className.substring(className.lastIndexOf(".") + 1)),
            msg
        )
        // With no local file there is nothing to play. This returns before the player is touched,
        // and the setup runs again once updateState sees code 200.
        if (videoUri == null) {
            viewModel.viewModelScope.launch(Dispatchers.Main) {
                app.wallpaper.viewmodel.DownloadVideoWallpaperCoroutine()
            }
            return
        }
        val contentDataSourceFactory = q_2(
            this,
            f0_2.v(this, getString(R.string.app_name))
        )

        // 定义一个扩展提取器的工厂
        val extractorsFactory = g_2()

        // 创建一个媒体源的工厂
        val mediaSourceFactory = l3.c_2((extractorsFactory))

        val drmSessionManagerProvider = b4.c_2()
        val loadErrorHandlingPolicy = s_2()

        // 创建一个媒体项
        h0_2.f
        val mediaItemBuilder = h0_2.c_2()
        mediaItemBuilder.b = videoUri
        val mediaItem = mediaItemBuilder.a()
        // Throws NullPointerException if the built item has no b, so reading b.h below never
        // happens on null.
        Objects.requireNonNull(mediaItem.b)
        val playbackProperties = mediaItem.b
        val tag = playbackProperties.h
        Objects.requireNonNull(playbackProperties)
        val drmConfiguration = mediaItem.b.c
        // Reuses the provider's session manager while the DRM configuration is unchanged
        val drmSessionManager: j_2 = if (drmConfiguration != null && f0_2.a >= 18) {
            // The lock makes the compare and the replacement of b and c one step. Without it, two
            // callers with a new configuration could each build a manager and overwrite the
            // other's.
            synchronized(drmSessionManagerProvider.a) {
                if (!f0_2.a(drmConfiguration, drmSessionManagerProvider.b)) {
                    drmSessionManagerProvider.b = drmConfiguration
                    drmSessionManagerProvider.c = drmSessionManagerProvider.a(drmConfiguration)
                }
                val manager = drmSessionManagerProvider.c
                Objects.requireNonNull(manager)
                manager
            }
        } else {
            j_2.a
        }

        // 创建媒体源
        // 使用 x_2 将其表示为一个媒体源
        val mediaSource = x_2(
            mediaItem,
            contentDataSourceFactory, //视频数据源的创建工厂。
            mediaSourceFactory,
            drmSessionManager,
            loadErrorHandlingPolicy,
            1024 * 1024,
            null
        )
        player.h0(mediaSource)

        player.b()
        player.d(true)

        player.k0(0f)

        player.v(2)

        // Applies the seek parameters to the underlying player
        var seekParameters: e1_2? = e1_2.c
        player.n0()
        val playerImpl = player.d
        Objects.requireNonNull(playerImpl)
        // e1_2.c is typed nullable, so e1_2.d is the fallback when it is null.
        if (seekParameters == null) {
            seekParameters = e1_2.d
        }
        // The value is only stored and sent on a change. Repeated setups with the same parameters
        // send nothing.
        if (!playerImpl.A.equals(seekParameters)) {
            playerImpl.A = seekParameters
            (playerImpl.h_4.u.h(5, seekParameters) as n5.y_2.b_2).b()
        }
        binding.h.player = player

        binding.h.videoSurfaceView?.setOnClickListener(PreviewClickListener(this, 0))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val msg = "onActivityResult - requestCode: $requestCode - resultCode: $resultCode - resumeCount: $resumeCount"
        val className: String? = Throwable().stackTrace[2].className
        Log.d(
            "WALL_newyear#" + (if (className == null) "null" else className.substring(className.lastIndexOf(".") + 1)),
            msg
        )
        // Only this request code arms the flag. onResume reads it to show the success dialog.
        if (requestCode == 100001) {
            isLiveStarted = true
        }
    }

    /**
     * super is not called. finish comes first so that overridePendingTransition applies to this
     * exit.
     */
    override fun onBackPressed() {
        finish()
        overridePendingTransition(R.anim.alpha_in, R.anim.slide_out_down)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.h.visibility = View.VISIBLE
        binding.e.visibility = View.GONE

        updateFavouriteButton(wallpaperItem.isFavourite())
        binding.b.setOnClickListener(PreviewClickListener(this, 1))
        binding.d.setOnClickListener(PreviewClickListener(this, 2))
        binding.c.setOnClickListener(PreviewClickListener(this, 3))
        binding.j.setOnClickListener(PreviewClickListener(this, 4))
        binding.i.setOnClickListener(PreviewClickListener(this, 5))
        viewModel.imageLiveData.observe(this) { updateImage(it) }
        viewModel.events.observe(this) { updateState(it) }

        initExoPlayer()
    }

    override fun onDestroy() {
        val className: String? = Throwable().stackTrace[2].className
        Log.d(
            "WALL_newyear#" + (if (className == null) "null" else className.substring(className.lastIndexOf(".") + 1)),
            "onDestroy"
        )
        super.onDestroy()
        // player is lazy, so if initExoPlayer returned early this line creates it before e0 runs.
        player.e0()
    }

    override fun onResume() {
        super.onResume()
        resumeCount++
        val msg = "onResume - isLiveStarted: $isLiveStarted - resumeCount: $resumeCount"
        val className: String? = Throwable().stackTrace[2].className
        Log.d(
            "WALL_newyear#" + (if (className == null) "null" else className.substring(className.lastIndexOf(".") + 1)),
            msg
        )

        // The first resume follows onCreate, so a count of 1 never shows the dialog. Clearing the
        // flag shows it once per armed result.
        if (isLiveStarted && resumeCount > 1) {
            isLiveStarted = false
            ToastUtil.SHOW_TOAST_SETWALLPAPER_SUCCESS.getInstance().showDefaultDialog(this@VideoPreviewActivity, true)
        }
    }

    companion object {
        const val DEFAULT_INT: Int = 0
    }
}
