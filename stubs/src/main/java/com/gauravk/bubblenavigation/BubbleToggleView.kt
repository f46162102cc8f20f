package com.gauravk.bubblenavigation

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Stand-in for a tab of com.gauravk.bubblenavigation (the library is not served here): a text tab
 * whose active state is its selected state.
 */
class BubbleToggleView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs)
