/*
 * Starts the app against the stub server, then lets it run for three seconds of wall-clock time
 * while the main looper keeps idling, so that loads and posts can finish. It then draws the decor
 * view at its laid-out size into an ARGB_8888 bitmap. The qualifiers fix a 360 by 640 dp screen at
 * xhdpi for that drawing.
 */
package start

import android.graphics.Bitmap
import android.graphics.Canvas
import com.lanberia.app.wallpaper.activity.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import testsupport.StubServerRule
import testsupport.waitUntil
import java.io.File

/**
 * Starts the app as Android does (MainApplication, then MainActivity) against the stub server and
 * writes the first screen to the PNG named by -Dscreenshot (default target/main-screen.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    @Test
    fun start() {
        val server = StubServerRule()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val start = System.currentTimeMillis()
        // The condition turns true only after 3000 ms, so waitUntil serves as a sleep that keeps
        // idling the looper, well inside its 15-second default.
        waitUntil { System.currentTimeMillis() - start > 3000 }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The property is read from the test JVM; the relative default resolves against its
        // working directory.
        val file = File(System.getProperty("screenshot", "target/main-screen.png"))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: " + file.absolutePath)
        server.stop()
    }
}
