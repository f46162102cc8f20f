/*
 * Shows one wallpaper full screen in a zoomable image view and starts a Glide bitmap load into a
 * CachedImageTarget. On a fresh start with animation allowed, the shared-element enter transition
 * is postponed. It stays held until startEnterTransition adds a PostponedTransitionStarter, which
 * happens at most once. setImageToView hands a bitmap to the view once the view has a size, then
 * posts a SetImageRunnable. Both methods are also reachable through the companion. A wallpaper
 * option choice captures the visible crop rectangle and view size on the main thread and passes
 * them to SetWallpaperJob on an IO coroutine.
 */
package com.lanberia.app.wallpaper.activity

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.app.SharedElementCallback
import androidx.core.view.doOnNextLayout
import androidx.lifecycle.viewModelScope
import callback.SetImageRunnable
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.davemorrissey.labs.subscaleview.ImageSource
import com.lanberia.app.wallpaper.newyear.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import preview.BasePreviewActivity
import preview.CachedImageTarget
import preview.PostponedTransitionStarter
import preview.PreviewClickListener
import ui.WallpaperOptionDialog
import util.debug
import util.warning
import app.wallpaper.viewmodel.SetWallpaperJob

class PreviewActivity : BasePreviewActivity(), WallpaperOptionDialog.WallpaperOptionListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a first start; after a restore no shared-element transition is pending.
        if (savedInstanceState == null) {
            if (isAllowAnimation) {
                ActivityCompat.setEnterSharedElementCallback(this, sharedElementCallback)
                postponeEnterTransition()
            }
        }
        binding.apply {
            placeholderView.visibility = View.GONE
            imageView.visibility = View.VISIBLE
            setControlsVisibility(View.GONE)
            updateFavoriteButton(wallpaperItem.isFavorite)
            // The name is unique per wallpaper, e.g. id 42 gives "transition_name_42".
            root.transitionName = "transition_name_" + wallpaperItem.id
            imageView.setMaxScale(16.0f)
            imageView.setMinimumScaleType(2)
            // The int picks the action inside PreviewClickListener, one value from 0 to 5 per
            // view.
            imageView.setOnClickListener(PreviewClickListener(this@PreviewActivity, 0))
            backButton.setOnClickListener(PreviewClickListener(this@PreviewActivity, 1))
            downloadButton.setOnClickListener(PreviewClickListener(this@PreviewActivity, 2))
            favoriteButton.setOnClickListener(PreviewClickListener(this@PreviewActivity, 3))
            shareButton.setOnClickListener(PreviewClickListener(this@PreviewActivity, 4))
            applyButton.setOnClickListener(PreviewClickListener(this@PreviewActivity, 5))
        }
        // The bitmap skips Glide's memory cache but is kept on disk. RGB_565 is preferred over
        // ARGB_8888, so a 1080×1920 image takes about 4.1 MB instead of 8.3 MB. The request gives
        // up after 60 seconds.
        Glide.with(this)
            .asBitmap()
            .load(wallpaperItem.url)
            .dontAnimate()
            .dontTransform()
            .useUnlimitedSourceGeneratorsPool(true)
            .priority(Priority.IMMEDIATE)
            .apply(
                RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .timeout(60000)
                    .skipMemoryCache(true)
            )
            .into(CachedImageTarget(this))
        // Both observers follow this activity's lifecycle and stop when it is destroyed.
        viewModel.imageLiveData.observe(this) { image ->
            updateImage(image)
        }

        viewModel.events.observe(this) { state ->
            updateState(state)
        }
    }

    override fun onDestroy() {
        // Log tag: "WALL_newyear#" followed by the simple name of the current class
        val className = Thread.currentThread().stackTrace[2].className
        Log.d("WALL_newyear#" + className?.substring(className.lastIndexOf(".") + 1), "onDestroy")
        super.onDestroy()
        // Releases the bitmaps and tiles held by the zoomable view after the base teardown.
        binding.imageView.recycle()
    }

    override fun onWallpaperOptionClick(which: Int) {
        val msg = "onWallpaperOptionClick - which: $which"
        val className = Thread.currentThread().stackTrace[2].className
        Log.d("WALL_newyear#" + className?.substring(className.lastIndexOf(".") + 1), msg)
        val srcRect = Rect()
        // Fills srcRect with the part of the source image now visible on screen, in source-image
        // pixels, so the current zoom and pan decide the crop.
        binding.imageView.visibleFileRect(srcRect)
        // The values are copied on the main thread so the IO coroutine never reads views.
        val previewViewModel = viewModel
        val url = wallpaperItem.url
        val cropBound = RectF(srcRect)
        val width = binding.imageView.width
        val height = binding.imageView.height
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            SetWallpaperJob(previewViewModel, url, cropBound, width, height, which)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        binding.optionLayout.visibility = View.GONE
        setControlsVisibility(View.GONE)
        // Without the shared-element animation, an explicit fade and slide-down exit is used
        // instead.
        if (!isAllowAnimation)
            overridePendingTransition(R.anim.alpha_in, R.anim.slide_out_down)
    }

    private val allowAnimation by lazy {
        // Read once from the launching intent; a missing extra means false.
        intent.getBooleanExtra("key_allow_animation", false)
    }
    val isAllowAnimation: Boolean get() = allowAnimation

    private val sharedElementCallback = SharedElementMapper()

    /**
     * Set by startEnterTransition so the pre-draw listener is added at most once per activity.
     */
    private var isStartedTransition = false

    fun setImageToView(bitmap: Bitmap) {
        debug("setImageToView - bitmap.isRecycled: ${bitmap.isRecycled} - bitmap.isMutable: ${bitmap.isMutable}")
        debug("setImageToView - bitmap.width: ${bitmap.width} - bitmap.height: ${bitmap.height}")
        debug("setImageToView - view.width: ${binding.imageView.width} - view.height: ${binding.imageView.height}")
        // A zero-size bitmap is only logged. A view not yet laid out gets the bitmap at its next layout.
        if (bitmap.width != 0 && bitmap.height != 0) {
            if (binding.imageView.width != 0 && binding.imageView.height != 0) {
                try {
                    binding.imageView.setImage(ImageSource.cachedBitmap(bitmap))
                } catch (e: Exception) {
                    val className = Thread.currentThread().stackTrace[2].className
                    Log.e("WALL_newyear#" + className?.substring(className.lastIndexOf(".") + 1), "setImageToView", e)
                }
                // Posted 300 ms later even when setImage threw, since the catch only logs.
                binding.imageView.postDelayed(SetImageRunnable(this), 300)
            } else {
                warning("setImageToView - view size = 0")
                // Retries with the same bitmap after layout; if the view is still zero-sized, it
                // waits for the next layout again.
                binding.imageView.doOnNextLayout { setImageToView(bitmap) }
            }
        } else {
            warning("setImageToView - bitmap size = 0")
        }
    }

    fun startEnterTransition() {
        val msg = "startEnterTransition - isStartedTransition: $isStartedTransition"
        val className = Thread.currentThread().stackTrace[2].className
        Log.d("WALL_newyear#" + className?.substring(className.lastIndexOf(".") + 1), msg)
        if (!isStartedTransition) {
            isStartedTransition = true
            if (isAllowAnimation) {
                binding.root.run {
                    viewTreeObserver.addOnPreDrawListener(
                        PostponedTransitionStarter(this@PreviewActivity)
                    )
                }
            }
        }
    }

    /**
     * Only logs the requested names; the default mapping of shared elements is left as is.
     */
    class SharedElementMapper : SharedElementCallback() {

        override fun onMapSharedElements(
            names: MutableList<String>?, sharedElements: MutableMap<String, View>?
        ) {
            val msg = "onMapSharedElements - $names"
            val className = Thread.currentThread().stackTrace[2].className
            Log.d("WALL_newyear#" + className?.substring(className.lastIndexOf(".") + 1), msg)
        }
    }

    companion object {

        const val DEFAULT_INT = 0

        // The image targets call these two in static form.
        fun setImageToView(activity: PreviewActivity, bitmap: Bitmap) = activity.setImageToView(bitmap)

        /**
         * Static form of the instance method; the once-only guard still applies.
         */
        fun startEnterTransition(activity: PreviewActivity) = activity.startEnterTransition()
    }
}
