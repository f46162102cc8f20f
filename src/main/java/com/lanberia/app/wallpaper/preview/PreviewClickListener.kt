/*
 * Lets this package refer to preview.PreviewClickListener by its short name.
 */
package com.lanberia.app.wallpaper.preview

typealias PreviewClickListener = preview.PreviewClickListener
