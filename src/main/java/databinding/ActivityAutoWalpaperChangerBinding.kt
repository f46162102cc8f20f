/*
 * Hand-written view binding for the auto changer screen: the companion inflates the layout without
 * a parent, and the constructor looks up each view once by id. A layout lacking any of these ids
 * makes construction throw, since every property is non-null.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import com.lanberia.app.wallpaper.newyear.R

/** Views of layout activity_auto_walpaper_changer. */
class ActivityAutoWalpaperChangerBinding private constructor(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val timeIntervalText: AutoCompleteTextView = root.findViewById(R.id.time_interval_text)
    val actionOnOff: View = root.findViewById(R.id.action_on_off)
    val textOnOff: TextView = root.findViewById(R.id.text_on_off)
    val switchOnOff: SwitchCompat = root.findViewById(R.id.switch_on_off)
    val fakeView: View = root.findViewById(R.id.fake_view)
    val radioGroup: RadioGroup = root.findViewById(R.id.radio_group)
    val radioCategories: RadioButton = root.findViewById(R.id.radio_categories)
    val radioDownloaded: RadioButton = root.findViewById(R.id.radio_downloaded)
    val radioFavorite: RadioButton = root.findViewById(R.id.radio_favorite)

    companion object {
        // With a null parent, the root's XML layout_ attributes are dropped, and whatever the
        // caller later attaches it to decides its size.
        fun inflate(inflater: LayoutInflater) =
            ActivityAutoWalpaperChangerBinding(inflater.inflate(R.layout.activity_auto_walpaper_changer, null, false))
    }
}
