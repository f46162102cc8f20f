/*
 * Logs a throwable at error level, tagged with tag followed by className, and uses method as the
 * message.
 */
package logging

import android.util.Log

object ErrorLogger {
    @JvmStatic
    fun log(tag: String, className: String, method: String, e: Throwable) {
        Log.e(tag + className, method, e)
    }
}
