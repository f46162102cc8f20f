/*
 * Only rootView's descendants are searched; rootView itself never matches.
 */
package app.ui.styles

import android.view.View
import android.view.ViewGroup

/**
 * Stand-in for androidx.viewbinding.ViewBindings (androidx.databinding:viewbinding is not served
 * here), under the package the app imports it from: finds a view by id among rootView's children
 * and their descendants.
 */
object ViewBindings {
    @JvmStatic
    fun findChildViewById(rootView: View, id: Int): View? {
        if (rootView !is ViewGroup) return null
        for (i in 0 until rootView.childCount) {
            rootView.getChildAt(i).findViewById<View>(id)?.let { return it }
        }
        return null
    }
}
