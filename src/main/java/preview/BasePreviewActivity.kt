/*
 * Hosts the shared preview screen for wallpaper items. It binds the preview layout, reads the item
 * from the launching intent and builds a PreviewViewModel for that item. Subclasses and the Glide
 * targets drive it through updateState, which turns download and set-wallpaper state codes into a
 * progress dialog, toasts, a notification and a fading loading overlay. The binding, item and view
 * model are lazy, so each is created on first use and then shared. onCreate touches the binding
 * only after checking the item's url, and toggleSystemUi shows or hides the system bars and the
 * controls together.
 */
package preview

import android.Manifest
import android.animation.Animator
import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import com.lanberia.app.wallpaper.views.EmptyNavigationView
import com.google.android.material.button.MaterialButton
import com.google.android.exoplayer2.ui.PlayerView
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.airbnb.lottie.LottieAnimationView
import androidx.constraintlayout.widget.ConstraintLayout
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.lanberia.app.wallpaper.activity.VideoPreviewActivity
import com.lanberia.app.wallpaper.newyear.R
import databinding.ActivityPreviewBinding
import app.wallpaper.db.ImageEntity
import dialog.OpenSettingsListener
import manager.ActionManager
import permission.PermissionResultCallback
import state.DownloadState
import util.DebugTrace
import app.wallpaper.viewmodel.PreviewViewModel
import app.wallpaper.viewmodel.ViewModelFactory

/**
 * Abstract, so only subclasses are launched; the code 1 branch of updateState tells a
 * VideoPreviewActivity apart from every other subclass when it picks its toast text.
 */
abstract class BasePreviewActivity : BaseActivity() {

    companion object {
        /**
         * Used as the PendingIntent request code in updateState.
         */
        const val NONE = 0
    }

    /**
     * Inflates the layout without a parent and looks up each required view in turn. missingId
     * always holds the id being checked, so when a lookup returns null the thrown
     * NullPointerException names that resource. For example, if favorite_button is absent,
     * missingId is R.id.favorite_button at that point and the message carries its resource name.
     * The root must be a ConstraintLayout or the cast fails.
     */
    val binding: ActivityPreviewBinding by lazy {
        val view = layoutInflater.inflate(R.layout.activity_preview, null, false)
        // Id of the first required view that is not found
        var missingId = R.id.back_button
        val backButton = view.findViewById<MaterialButton>(R.id.back_button)
        if (backButton != null) {
            missingId = R.id.download_button
            val downloadButton = view.findViewById<MaterialButton>(R.id.download_button)
            if (downloadButton != null) {
                missingId = R.id.favorite_button
                val favoriteButton = view.findViewById<MaterialButton>(R.id.favorite_button)
                if (favoriteButton != null) {
                    missingId = R.id.image
                    val image = view.findViewById<SubsamplingScaleImageView>(R.id.image)
                    if (image != null) {
                        missingId = R.id.loading_layout
                        val loadingLayout = view.findViewById<FrameLayout>(R.id.loading_layout)
                        if (loadingLayout != null) {
                            missingId = R.id.lottie_view
                            val lottieView = view.findViewById<LottieAnimationView>(R.id.lottie_view)
                            if (lottieView != null) {
                                missingId = R.id.nav_view
                                val navView = view.findViewById<EmptyNavigationView>(R.id.nav_view)
                                if (navView != null) {
                                    missingId = R.id.player_view
                                    val playerView = view.findViewById<PlayerView>(R.id.player_view)
                                    if (playerView != null) {
                                        missingId = R.id.share_button
                                        val shareButton = view.findViewById<MaterialButton>(R.id.share_button)
                                        if (shareButton != null) {
                                            missingId = R.id.wallpaper_button
                                            val wallpaperButton =
                                                view.findViewById<MaterialButton>(R.id.wallpaper_button)
                                            if (wallpaperButton != null) {
                                                return@lazy ActivityPreviewBinding(
                                                    view as ConstraintLayout, backButton, downloadButton,
                                                    favoriteButton, image, loadingLayout, lottieView, navView,
                                                    playerView, shareButton, wallpaperButton
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * Read from the intent extra "key_image". When the extra is absent a placeholder entity is
     * used instead, so the property is never null and onCreate's url check decides whether the
     * screen stays open.
     */
    val wallpaperItem: ImageEntity by lazy {
        intent.getParcelableExtra("key_image")
            ?: ImageEntity(-1, "", "", "", "", "", 0, false, -1L, false, -1L, null, -1L)
    }

    /**
     * Built on first access with a factory that receives the application and wallpaperItem.
     * ViewModelProvider keeps one instance per activity store, so the factory, and the item it
     * carries, are used only when no instance exists yet.
     */
    val viewModel: PreviewViewModel by lazy {
        val viewModelFactory = ViewModelFactory(application, wallpaperItem)
        ViewModelProvider(this, viewModelFactory).get(PreviewViewModel::class.java)
    }

    /**
     * Kept between updateState calls so repeated progress updates reuse one dialog; it goes back
     * to null whenever the dialog is dismissed.
     */
    var progressDialog: AlertDialog? = null

    /**
     * Registered as a field initializer so it exists before the activity is started, which the
     * Activity Result API requires; results go to PermissionResultCallback.
     */
    val permissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission(), PermissionResultCallback(this))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val message = "onCreate - image: $wallpaperItem"
        // The log tag uses the class name of the stack frame two levels above this method, with
        // the package stripped. "a.b.Caller" gives "Caller", and a name with no dot is kept whole
        // because lastIndexOf returns -1.
        val className: String? = Throwable().stackTrace[2].className
        Log.d(
            "WALL_newyear#" + (if (className == null) "null" else className.substring(className.lastIndexOf(".") + 1)),
            message
        )
        // Checked before setContentView, so an item without a url never inflates the layout.
        if (wallpaperItem.url.isEmpty()) {
            finish()
            return
        }
        setContentView(binding.root)
        // These are layout flags only: content is laid out behind the status and navigation bars
        // while both stay visible, which is the same state toggleSystemUi restores when it shows
        // the controls.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    override fun onStop() {
        super.onStop()
        // Resets the shared events value to code 0, which matches no branch of updateState, so no
        // stale download or wallpaper state is left in it.
        viewModel.events.value = DownloadState(0)
    }

    fun updateImage(image: ImageEntity) {
        val message = "updateImage - image: $image"
        val className: String? = Throwable().stackTrace[2].className
        Log.d(
            "WALL_newyear#" + (if (className == null) "null" else className.substring(className.lastIndexOf(".") + 1)),
            message
        )
        // Only the favorite state of the item is applied here.
        updateFavoriteButton(image.isFavorite)
    }

    @SuppressLint("SetTextI18n")
    open fun updateState(state: DownloadState) {
        val message = "updateState - state: $state"
        val className: String? = Throwable().stackTrace[2].className
        Log.d(
            "WALL_newyear#" + (if (className == null) "null" else className.substring(className.lastIndexOf(".") + 1)),
            message
        )
        // Codes without a branch, such as 0, leave the screen unchanged.
        when (state.code) {
            // Download finished
            1 -> {
                // Missing extras become empty strings. An empty uri skips the notification, but
                // the toast still shows.
                val storagePath = state.extras.getString("key_wallpaper_storage_path") ?: ""
                val title = state.extras.getString("key_wallpaper_title") ?: ""
                val uriString = state.extras.getString("key_wallpaper_uri") ?: ""
                // The toast text depends on the subclass; both variants fill in the storage path.
                if (this is VideoPreviewActivity) {
                    Toast.makeText(this, getString(R.string.video_download_path, storagePath), Toast.LENGTH_SHORT)
                        .show()
                } else {
                    Toast.makeText(this, getString(R.string.image_download_path, storagePath), Toast.LENGTH_SHORT)
                        .show()
                }
                if (uriString.isNotEmpty()) {
                    val uri = Uri.parse(uriString)
                    val notificationManager = NotificationManagerCompat.from(this)
                    // Notification channels exist only from API 26. Creating a channel with an id
                    // that already exists does not add a second one, so this can run on every
                    // completed download.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val channel = NotificationChannel(
                            "com.lanberia.app.wallpaper.newyear.DOWNLOAD_IMAGE",
                            getString(R.string.app_name),
                            NotificationManager.IMPORTANCE_DEFAULT
                        )
                        notificationManager.createNotificationChannel(channel)
                        val notificationChannel = notificationManager
                            .getNotificationChannel("com.lanberia.app.wallpaper.newyear.DOWNLOAD_IMAGE")
                        notificationChannel?.canBypassDnd()
                    }
                    val intent = Intent(Intent.ACTION_VIEW).apply { setData(uri) }
                    // FLAG_CANCEL_CURRENT with request code NONE replaces any earlier pending
                    // intent for an equal intent, so tapping the notification opens the latest
                    // downloaded uri.
                    val pendingIntent = PendingIntent.getActivity(this, NONE, intent, PendingIntent.FLAG_CANCEL_CURRENT)
                    val notification = NotificationCompat.Builder(this, "com.lanberia.app.wallpaper.newyear.DOWNLOAD_IMAGE")
                        .setAutoCancel(true)
                        .setColor(ContextCompat.getColor(this, R.color.color_primary))
                        .setContentTitle(title)
                        .setContentText(getString(R.string.download_complete))
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.ic_download)
                        .setContentIntent(pendingIntent)
                        .build()
                    // Posts through the support side channel when the notification asks for it
                    // Every download uses notification id 1000, so a new notification replaces the
                    // previous one. The side-channel path also cancels id 1000 in the system
                    // manager.
                    notificationManager.notify(1000, notification)
                }
            }
            // Download in progress
            192 -> {
                // Created on the first progress update only. Later updates reuse it until code
                // 200, 2 or 300 dismisses it.
                if (progressDialog == null) {
                    // Not cancelable, with the progress layout as content
                    progressDialog = MaterialAlertDialogBuilder(this)
                        .setTitle(R.string.downloading)
                        .setCancelable(false)
                        .setView(R.layout.dialog_progress)
                        .show()
                }
                // The same percent drives both the bar and the label; for example, 42 sets the bar
                // to 42 and the text to "42%".
                val percent = state.extras.getInt("key_download_percent")
                progressDialog?.findViewById<ProgressBar>(R.id.progress)?.progress = percent
                progressDialog?.findViewById<TextView>(R.id.progress_number)?.text = "$percent%"
            }
            // Download succeeded
            200 -> {
                progressDialog?.dismiss()
                // Cleared so the next progress update builds a fresh dialog instead of writing
                // into a dismissed one.
                progressDialog = null
            }
            // Download failed
            2, 300 -> {
                progressDialog?.dismiss()
                progressDialog = null
                Toast.makeText(this, R.string.download_fail, Toast.LENGTH_SHORT).show()
            }
            // Setting the wallpaper
            20 -> {
                // The overlay shown here stays up until code 21 or 22 calls hideLoading.
                ActionManager.getInstance().onAction(this, true)
                showLoading()
            }
            // Setting the wallpaper failed
            21 -> {
                hideLoading()
                Toast.makeText(this, R.string.set_wallpaper_failed, Toast.LENGTH_SHORT).show()
            }
            // Setting the wallpaper succeeded
            22 -> {
                hideLoading()
                Toast.makeText(this, R.string.set_wallpaper_successfully, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Returns true whenever the write-storage permission is denied below API 29, after either
     * launching the request or showing a settings dialog. It returns false on API 29 and above or
     * when the permission is granted, so false means no prompt was shown.
     */
    fun needToCheckPermission(): Boolean {
        var needCheck = false
        if (Build.VERSION.SDK_INT < 29) {
            val result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            DebugTrace.log("needToCheckPermission - result: $result")
            // -1 is the platform's PERMISSION_DENIED value.
            if (result == -1) {
                // The system request is tried when a rationale is due, or on the first denial
                // ever, which is tracked by key_first_time_permission with a default of true.
                // Trace: on the first denial, rationale is false and the flag is true, so the
                // request launches and the flag is set to false. A later denial with no rationale
                // gives false and false, so the settings dialog shows instead.
                val requestAgain =
                    shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE") ||
                            viewModel.preferences.sharedPreferences.getBoolean("key_first_time_permission", true)
                DebugTrace.log("needToCheckPermission - rationale: $requestAgain")
                if (requestAgain) {
                    permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    val editor = viewModel.preferences.sharedPreferences.edit()
                    editor.putBoolean("key_first_time_permission", false)
                    editor.apply()
                } else {
                    MaterialAlertDialogBuilder(this)
                        .setMessage(R.string.request_permission)
                        .setPositiveButton(R.string.go_to_settings, OpenSettingsListener(this))
                        .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                        .show()
                }
                needCheck = true
            }
        }
        return needCheck
    }

    /**
     * Alternate spelling that forwards to updateFavoriteButton.
     */
    fun updateFavouriteButton(favorite: Boolean) = updateFavoriteButton(favorite)

    /**
     * The icon and isSelected are always set together, so the two stay in step.
     */
    fun updateFavoriteButton(favorite: Boolean) {
        if (favorite) {
            binding.favoriteButton.setIconResource(R.drawable.ic_favorite_selected)
            binding.favoriteButton.isSelected = true
        } else {
            binding.favoriteButton.setIconResource(R.drawable.ic_favorite_unselected)
            binding.favoriteButton.isSelected = false
        }
    }

    fun toggleSystemUi() {
        // The share button's visibility stands for all the controls. This holds because
        // setControlsVisibility changes all five of them at once.
        if (binding.shareButton.visibility == View.GONE) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            setControlsVisibility(View.VISIBLE)
        } else {
            // Hiding adds HIDE_NAVIGATION, FULLSCREEN and IMMERSIVE on top of the layout flags, so
            // the bars go away while the content keeps the same layout and does not shift.
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            setControlsVisibility(View.GONE)
        }
    }

    fun setControlsVisibility(visibility: Int) {
        binding.backButton.visibility = visibility
        binding.wallpaperButton.visibility = visibility
        binding.favoriteButton.visibility = visibility
        binding.shareButton.visibility = visibility
        binding.downloadButton.visibility = visibility
    }

    fun showLoading() {
        // The overlay starts at alpha 0.1 and fades to 1 over 200 ms after a 300 ms delay, so an
        // operation that ends within that delay only ever shows a faint overlay.
        binding.loadingLayout.alpha = 0.1f
        binding.loadingLayout.visibility = View.VISIBLE
        binding.loadingLayout.animate()
            .alpha(1f)
            .setDuration(200)
            .setStartDelay(300)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(p0: Animator?) {
                    // Cancel and end both force full opacity, so an interrupted fade does not
                    // leave the overlay half visible.
                    binding.loadingLayout.alpha = 1f
                }

                override fun onAnimationEnd(p0: Animator?) {
                    binding.loadingLayout.alpha = 1f
                }

                override fun onAnimationRepeat(p0: Animator?) {
                }

                override fun onAnimationStart(p0: Animator?) {
                    // Playback is posted to the Lottie view's queue, so it starts on a later
                    // message-loop turn rather than inside the animator callback.
                    binding.lottieView.post { binding.lottieView.playAnimation() }
                }
            })
            .start()
    }

    fun hideLoading() {
        // Fades from the current alpha to 0 over 200 ms, then sets GONE on end or cancel so that
        // the transparent overlay leaves the layout.
        binding.loadingLayout.animate()
            .alpha(0f)
            .setDuration(200)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(p0: Animator?) {
                    binding.loadingLayout.visibility = View.GONE
                }

                override fun onAnimationEnd(p0: Animator?) {
                    binding.loadingLayout.visibility = View.GONE
                }

                override fun onAnimationRepeat(p0: Animator?) {
                }

                override fun onAnimationStart(p0: Animator?) {
                }
            })
            .start()
    }
}
