/*
 * A shared mutable map in which each bundled category starts at version 1.
 */
package app.wallpaper.db

/** The bundled image lists: category name to the content version the assets hold. */
object CategoryIdMap {
    val ids = mutableMapOf("fireworks" to 1, "snow" to 1, "greetings" to 1)
}
