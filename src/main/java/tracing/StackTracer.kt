/*
 * Returns the stack text from app.wallpaper.util.CallerStackUtil.getStackTrace, passing an empty
 * message.
 */
package tracing

import app.wallpaper.util.CallerStackUtil

object StackTracer {
    fun stackTrace() = CallerStackUtil.getStackTrace("")
}
