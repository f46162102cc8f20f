/*
 * Debug logging whose tag names the calling class, found from the current stack.
 */
package debug

import android.util.Log

/** Log lines tagged with the simple name of the calling class. */
object DebugTrace {
    /** "WALL_newyear#" + the simple class name of the caller of the method that asks. */
    internal fun tag() = "WALL_newyear#" + Throwable().stackTrace[2].className.substringAfterLast('.')

    /**
     * Each wrapper calls tag() directly so that frame 2 is its caller; an extra call layer in
     * between would shift the tag by one frame.
     */
    fun log(msg: String) { Log.d(tag(), msg) }
    fun logError(msg: String) { Log.e(tag(), msg) }
    fun trace(msg: String) { Log.d(tag(), msg) }
    fun traceSkip(msg: String) { Log.w(tag(), msg) }
}
