/*
 * Top-level debug and warning helpers tagged with the caller's class through DebugTrace.tag().
 */
package util

import android.util.Log
import debug.DebugTrace

fun debug(msg: String) {
    Log.d(DebugTrace.tag(), msg)
}

fun warning(msg: String) {
    Log.w(DebugTrace.tag(), msg)
}
