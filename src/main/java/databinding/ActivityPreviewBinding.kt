/*
 * Holds views the caller has already found, so nothing is inflated or looked up here, and each
 * alias getter below returns one of the constructor's views.
 */
package databinding

import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.button.MaterialButton
import com.lanberia.app.wallpaper.views.EmptyNavigationView

/** Views of layout activity_preview (shared by the image and the video preview). */
class ActivityPreviewBinding(
    val root: ConstraintLayout,
    val backButton: MaterialButton,
    val downloadButton: MaterialButton,
    val favoriteButton: MaterialButton,
    val imageView: SubsamplingScaleImageView,
    val loadingLayout: FrameLayout,
    val lottieView: LottieAnimationView,
    val navView: EmptyNavigationView,
    val playerView: PlayerView,
    val shareButton: MaterialButton,
    val wallpaperButton: MaterialButton
) {
    // Other names the preview activities use for these views
    val image get() = imageView
    /**
     * placeholderView returns playerView itself; this holder has no separate placeholder view.
     */
    val placeholderView get() = playerView
    val applyButton get() = wallpaperButton
    /**
     * optionLayout is the same FrameLayout as loadingLayout.
     */
    val optionLayout get() = loadingLayout
    /**
     * The one-letter getters map back, in order, to the back, favourite, download, image, player,
     * wallpaper and share views.
     */
    val b get() = backButton
    val c get() = favoriteButton
    val d get() = downloadButton
    val e get() = imageView
    val h get() = playerView
    val i get() = wallpaperButton
    val j get() = shareButton
}
