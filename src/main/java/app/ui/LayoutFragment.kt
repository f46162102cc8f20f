/*
 * Base fragment that hands a layout resource to Fragment's constructor.
 */
package app.ui

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

abstract class LayoutFragment(@LayoutRes layoutId: Int) : Fragment(layoutId) {}
