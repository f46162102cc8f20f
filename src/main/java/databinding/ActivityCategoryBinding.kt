/*
 * View holder for the category screen that inflates the layout without a parent and looks up only
 * its toolbar, throwing if that id is absent.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.lanberia.app.wallpaper.newyear.R

/** Views of layout activity_category. */
class ActivityCategoryBinding private constructor(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityCategoryBinding(inflater.inflate(R.layout.activity_category, null, false))
    }
}
