/*
 * A fun interface, so a lambda can serve as the listener.
 */
package com.gauravk.bubblenavigation.listener

import android.view.View

/**
 * Stand-in for the listener of com.gauravk.bubblenavigation (the library is not served here).
 * Called when the active tab changes, with the tapped tab and its position among the remaining tabs.
 */
fun interface BubbleNavigationChangeListener {
    fun onNavigationChanged(view: View, position: Int)
}
