package app.ui.styles

import android.view.View
import android.view.ViewGroup

/** Finds a view by id among rootView's children and their descendants (as androidx.viewbinding.ViewBindings). */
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
