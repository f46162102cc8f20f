package databinding

import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.button.MaterialButton
import com.lanberia.app.wallpaper.newyear.R
import com.lanberia.app.wallpaper.views.EmptyNavigationView

/** Views of layout activity_preview (shared by the image and the video preview). */
class ActivityPreviewBinding private constructor(val root: ConstraintLayout) {
    val backButton: MaterialButton = root.findViewById(R.id.back_button)
    val downloadButton: MaterialButton = root.findViewById(R.id.download_button)
    val favoriteButton: MaterialButton = root.findViewById(R.id.favorite_button)
    val shareButton: MaterialButton = root.findViewById(R.id.share_button)
    val wallpaperButton: MaterialButton = root.findViewById(R.id.wallpaper_button)
    val imageView: SubsamplingScaleImageView = root.findViewById(R.id.image_view)
    val playerView: PlayerView = root.findViewById(R.id.player_view)
    val loadingLayout: FrameLayout = root.findViewById(R.id.loading_layout)
    val lottieView: LottieAnimationView = root.findViewById(R.id.lottie_view)
    val navView: EmptyNavigationView = root.findViewById(R.id.nav_view)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityPreviewBinding(inflater.inflate(R.layout.activity_preview, null, false) as ConstraintLayout)
    }
}
