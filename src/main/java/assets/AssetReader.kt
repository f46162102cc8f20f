/*
 * Reads bundled asset files as text, preferring the application context set by init over the
 * caller's context.
 */
package assets

import android.app.Application
import android.content.Context
import java.io.IOException

object AssetReader {
    private var application: Application? = null

    fun init(application: Application) {
        this.application = application
    }

    /** The text of a bundled asset, or null when there is none. */
    fun read(context: Context, name: String): String? = try {
        (application ?: context).assets.open(name).bufferedReader().use { it.readText() }
    } catch (e: IOException) {
        // Only IOException, such as a missing asset, becomes null.
        null
    }
}
