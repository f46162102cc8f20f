/*
 * Wraps an already inflated settings view and finds the pagination switch and each tappable
 * settings row once at construction; any missing id throws.
 */
package databinding

import android.view.View
import androidx.appcompat.widget.SwitchCompat
import com.lanberia.app.wallpaper.newyear.R

/** Views of layout fragment_settings. */
class FragmentSettingsBinding private constructor(val root: View) {
    /**
     * Exposed as a plain field for Java callers, while the other views keep Kotlin getters.
     */
    @JvmField
    val paginationSwitch: SwitchCompat = root.findViewById(R.id.pagination_switch)
    val autoChanger: View = root.findViewById(R.id.auto_changer)
    val theme: View = root.findViewById(R.id.theme)
    val pagination: View = root.findViewById(R.id.pagination)
    val aboutUs: View = root.findViewById(R.id.about_us)
    val privacyPolicy: View = root.findViewById(R.id.privacy_policy)
    val rateApp: View = root.findViewById(R.id.rate_app)
    val shareApp: View = root.findViewById(R.id.share_app)
    val feedback: View = root.findViewById(R.id.feedback)

    companion object {
        fun bind(view: View) = FragmentSettingsBinding(view)
    }
}
