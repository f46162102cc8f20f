/*
 * Retries the download by issuing PreviewClickListener code 2 once permission is granted; a denial
 * does nothing.
 */
package permission

import androidx.activity.result.ActivityResultCallback
import preview.BasePreviewActivity
import preview.PreviewClickListener

/** Storage permission result: when granted, the download that asked for it runs again. */
class PermissionResultCallback(private val activity: BasePreviewActivity) : ActivityResultCallback<Boolean> {
    override fun onActivityResult(granted: Boolean) {
        if (granted) {
            // onClick does not use its view argument, so null is passed.
            PreviewClickListener(activity, 2).onClick(null)
        }
    }
}
