/*
 * Captures the current call stack by creating a Throwable with the given message, without throwing
 * it.
 */
package app.wallpaper.util

object CallerStackUtil {
    /** The current stack; index 2 is the caller of the method that asks. */
    fun getStackTrace(msg: String): Array<StackTraceElement> = Throwable(msg).stackTrace
}
