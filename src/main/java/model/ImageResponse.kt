/*
 * Image entry with extra read-only names: id, path, categoryId and thumbnailUrl return name, url,
 * category and thumbnail.
 */
package model

/** An entry of a category's image list; name is the image id, url and thumbnail server paths. */
class ImageResponse(
    val name: String,
    val url: String,
    val thumbnail: String,
    val description: String?,
    val category: String,
    val version: Int,
    val time: Long,
    val title: String
) {
    val id get() = name
    val path get() = url
    val categoryId get() = category
    val thumbnailUrl get() = thumbnail
}
