/*
 * Shows a looping, muted preview of a downloaded video wallpaper and reports when a
 * wallpaper-setting flow returns. On create it wires the preview buttons and LiveData observers,
 * then tries to start playback from the local video file. If that file is absent, it starts a
 * download on the view model's IO scope and stops there; a later download state with code 200 runs
 * playback setup again. Setup and onDestroy share one lazily built player. onActivityResult and
 * onResume share two fields that decide when the success dialog appears.
 */
package com.lanberia.app.wallpaper.activity

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.viewModelScope
import com.lanberia.app.wallpaper.download.DownloadState
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.upstream.DefaultAllocator
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SeekParameters
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.lanberia.app.wallpaper.newyear.R
import preview.BasePreviewActivity
import com.lanberia.app.wallpaper.preview.PreviewClickListener
import com.lanberia.app.wallpaper.util.ToastUtil
import app.wallpaper.viewmodel.DownloadVideoWallpaperCoroutine
import java.util.Objects
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VideoPreviewActivity : BasePreviewActivity() {

    private var isLiveStarted: Boolean = false
    private var resumeCount = 0

    // Builds the player with a custom load control
    private val player: SimpleExoPlayer by lazy {
        // Keeps between 50 s and 50 s of media buffered, starts playback once 2.5 s are buffered
        // and restarts 5 s after a rebuffer; the allocator trims on reset and hands out 64 KiB
        // chunks.
        val loadControl = DefaultLoadControl.Builder()
            .setAllocator(DefaultAllocator(true, 65536))
            .setBufferDurationsMs(50000, 50000, 2500, 5000)
            .build()
        SimpleExoPlayer.Builder(this).setLoadControl(loadControl).build()
    }

    override fun updateState(downloadState: DownloadState) {
        super.updateState(downloadState)
        // Only code 200 triggers player setup; every other code is handled only by the base class
        // call above.
        when (downloadState.code) {
            200 -> {
                initExoPlayer()
            }
            else -> {}
        }
    }

    private fun initExoPlayer() {
        val videoFile = viewModel.getVideoFile(viewModel.getApplication<Application>())
        // Null here means no local file exists yet, so playback cannot start from it.
        val videoUri = if (videoFile.exists()) Uri.fromFile(videoFile) else null
        val msg = "initExoPlayer - uri: $videoUri"
        // Tag with the simple name of the calling class
        val className: String? = Throwable().stackTrace[2].className
        Log.d(
            "WALL_newyear#" + (if (className == null) "null" else className.substring(className.lastIndexOf(".") + 1)),
            msg
        )
        // Returning here leaves the view without a player, and setup runs again only through
        // updateState.
        if (videoUri == null) {
            viewModel.viewModelScope.launch(Dispatchers.IO) {
                DownloadVideoWallpaperCoroutine(viewModel).run()
            }
            return
        }
        val contentDataSourceFactory = DefaultDataSourceFactory(
            this,
            Util.getUserAgent(this, getString(R.string.app_name))
        )

        // 定义一个扩展提取器的工厂
        val extractorsFactory = DefaultExtractorsFactory()

        // 创建一个媒体源的工厂
        val mediaSourceFactory = ProgressiveMediaSource.Factory(
            contentDataSourceFactory, //视频数据源的创建工厂。
            extractorsFactory
        )

        // 创建一个媒体项
        val mediaItem = MediaItem.fromUri(videoUri)

        // 创建媒体源
        // Reuses the provider's session manager while the DRM configuration is unchanged
        val mediaSource = mediaSourceFactory.createMediaSource(mediaItem)
        player.setMediaSource(mediaSource)

        player.prepare()
        player.playWhenReady = true

        // Volume 0 mutes the preview, and REPEAT_MODE_ALL below loops the single item endlessly.
        player.volume = 0f

        player.repeatMode = Player.REPEAT_MODE_ALL

        // Applies the seek parameters to the underlying player
        // The value is only stored and sent on a change. Repeated setups with the same parameters
        // send nothing.
        player.setSeekParameters(SeekParameters.CLOSEST_SYNC)
        // The view shows video only once this prepared player is attached; the surface gets
        // listener index 0, separate from the buttons' 1 to 5.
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
        // Only this request code sets the flag, and onResume clears it after showing the dialog.
        if (requestCode == 100001) {
            isLiveStarted = true
        }
    }

    override fun onBackPressed() {
        finish()
        // Called after finish so the exit uses these animations instead of the default ones.
        overridePendingTransition(R.anim.alpha_in, R.anim.slide_out_down)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Shows view h and hides view e before any setup, so the preview area holds the video.
        binding.h.visibility = View.VISIBLE
        binding.e.visibility = View.GONE

        updateFavouriteButton(wallpaperItem.isFavourite())
        binding.b.setOnClickListener(PreviewClickListener(this, 1))
        binding.d.setOnClickListener(PreviewClickListener(this, 2))
        binding.c.setOnClickListener(PreviewClickListener(this, 3))
        binding.j.setOnClickListener(PreviewClickListener(this, 4))
        binding.i.setOnClickListener(PreviewClickListener(this, 5))
        // Observers are registered before initExoPlayer, so a download state that arrives after
        // the early return still reaches updateState.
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
        // player is lazy, so if initExoPlayer returned early this line creates it before release runs.
        player.release()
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

        // Android delivers onActivityResult before onResume, so on return from request 100001 the
        // flag is already set when this runs. Example: the first start makes resumeCount 1;
        // returning makes it 2 with the flag set, so the dialog shows once and the flag is
        // cleared.
        if (isLiveStarted && resumeCount > 1) {
            isLiveStarted = false
            ToastUtil.SHOW_TOAST_SETWALLPAPER_SUCCESS.getInstance().showDefaultDialog(this@VideoPreviewActivity, true)
        }
    }

    companion object {
        const val DEFAULT_INT: Int = 0
    }
}
