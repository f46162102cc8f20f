/*
 * Category entry whose accessor functions differ from its properties: id() returns name and name()
 * returns title.
 */
package model

/** A category of the "categories" list; name is its key and title the shown name. */
class CategoryResponse(
    val name: String,
    val title: String,
    val imageUrl: String,
    val sortOrder: Int,
    val isVisible: Boolean,
    val count: Int,
    val version: Int
) {
    fun id() = name
    fun name() = title
    fun image() = imageUrl
    fun count() = count
    fun version() = version
}
