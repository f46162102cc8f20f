/*
 * An immutable code paired with a mutable Bundle for the event's data; bundle returns the same
 * object as extras.
 */
package app.wallpaper.model

import android.os.Bundle

/**
 * A download or set-wallpaper event: 1 saved, 2 copy failed, 192 progress, 200 downloaded,
 * 300 failed, 20 setting, 21 failed, 22 set; 0 resets.
 */
class DownloadState(val code: Int) {
    val extras = Bundle()
    val bundle get() = extras

    override fun toString() = "DownloadState(code=$code, extras=$extras)"
}
