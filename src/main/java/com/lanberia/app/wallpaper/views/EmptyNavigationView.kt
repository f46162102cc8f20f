/*
 * View whose measured height follows the bottom system-window inset and which lays out again only
 * when that inset changes.
 */
package com.lanberia.app.wallpaper.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.WindowInsets

/** Empty spacer as tall as the navigation bar, so content above it clears the bar. */
class EmptyNavigationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    /**
     * Zero until insets arrive, so the view measures zero tall at first.
     */
    private var insetHeight = 0

    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        if (insets.systemWindowInsetBottom != insetHeight) {
            insetHeight = insets.systemWindowInsetBottom
            requestLayout()
        }
        return insets
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height ignores heightMeasureSpec; the width follows the parent's spec as usual.
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), insetHeight)
    }
}
