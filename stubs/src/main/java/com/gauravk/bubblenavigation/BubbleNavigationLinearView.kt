/*
 * The first child added starts out active; tapping another child moves the selection and calls the
 * listener, and removing the active child hands it to the new first child.
 */
package com.gauravk.bubblenavigation

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.gauravk.bubblenavigation.listener.BubbleNavigationChangeListener

/**
 * Stand-in for com.gauravk.bubblenavigation.BubbleNavigationLinearView (the library is not served
 * here), with the members the app calls: a row of BubbleToggleView tabs; a tap on an inactive tab
 * makes it the active one and reports its position among the tabs left in the bar.
 */
class BubbleNavigationLinearView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private var listener: BubbleNavigationChangeListener? = null
    private var active: View? = null

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        if (active == null) {
            active = child
            child.isSelected = true
        }
        child.setOnClickListener { tab ->
            if (tab !== active) {
                active?.isSelected = false
                tab.isSelected = true
                active = tab
                listener?.onNavigationChanged(tab, indexOfChild(tab))
            }
        }
    }

    override fun onViewRemoved(child: View) {
        super.onViewRemoved(child)
        if (child === active) {
            child.isSelected = false
            active = getChildAt(0)?.also { it.isSelected = true }
        }
    }

    fun setTypeface(typeface: Typeface?) {
        for (i in 0 until childCount) (getChildAt(i) as? BubbleToggleView)?.typeface = typeface
    }

    fun setNavigationChangeListener(listener: BubbleNavigationChangeListener) {
        this.listener = listener
    }
}
