package androidx.appcompat.widget

import com.google.android.material.textview.MaterialTextView

/** Views of layout dialog_about_us (package as the settings code imports it). */
class DialogAboutUsBinding(@JvmField val rootView: LinearLayoutCompat, @JvmField val version: MaterialTextView)
