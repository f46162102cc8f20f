package util

import android.util.Log

// Tag: "WALL_newyear#" + the simple class name of the caller.
private fun callerTag(): String {
    val className = Throwable().stackTrace[2].className
    return "WALL_newyear#" + className.substringAfterLast('.')
}

fun debug(msg: String) {
    Log.d(callerTag(), msg)
}

fun warning(msg: String) {
    Log.w(callerTag(), msg)
}
