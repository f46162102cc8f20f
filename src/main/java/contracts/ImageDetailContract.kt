/*
 * Activity-result contract that opens the detail screen for an item: createIntent picks the
 * activity class from isVideo and packs the item and the animation flag as extras, and parseResult
 * hands back only the result code.
 */
package contracts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import app.wallpaper.db.ImageEntity
import com.lanberia.app.wallpaper.activity.PreviewActivity
import com.lanberia.app.wallpaper.activity.VideoPreviewActivity

/** options: the scene-transition bundle the launch applies. */
class ImageDetailRequest(val item: ImageEntity, val options: Bundle?, val allowAnimation: Boolean)

/** Opens the video preview for a video, else the image preview; the result is the result code. */
class ImageDetailContract : ActivityResultContract<ImageDetailRequest, Int>() {
    /**
     * item.isVideo decides between the two preview activities, and both receive the same extra
     * keys.
     */
    override fun createIntent(context: Context, input: ImageDetailRequest): Intent =
        Intent(context, if (input.item.isVideo) VideoPreviewActivity::class.java else PreviewActivity::class.java)
            .putExtra("key_image", input.item)
            .putExtra("key_allow_animation", input.allowAnimation)
            // The activity-result registry starts the activity with this bundle as its options.
            .putExtra(ActivityResultContracts.StartActivityForResult.EXTRA_ACTIVITY_OPTIONS_BUNDLE, input.options)

    /**
     * Any returned data intent is dropped, so callers see only codes such as RESULT_OK (-1).
     */
    override fun parseResult(resultCode: Int, intent: Intent?): Int = resultCode
}
