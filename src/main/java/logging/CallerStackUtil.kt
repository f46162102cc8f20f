/*
 * Forwards msg to app.wallpaper.util.CallerStackUtil.getStackTrace and does not use the method
 * argument.
 */
package logging

object CallerStackUtil {
    fun stackTrace(method: String, msg: String) = app.wallpaper.util.CallerStackUtil.getStackTrace(msg)
}
