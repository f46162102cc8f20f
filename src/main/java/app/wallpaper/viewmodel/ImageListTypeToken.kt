package app.wallpaper.viewmodel

import model.ImageResponse
import j9.a_2

/**
 * Subclassing keeps List<ImageResponse> in the supertype, readable at runtime for parsing.
 */
class ImageListTypeToken : a_2<List<ImageResponse>>()
