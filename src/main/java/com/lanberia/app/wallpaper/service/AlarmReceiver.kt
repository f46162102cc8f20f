/*
 * Handles two kinds of broadcast: after boot or an app update it calls AssetReader.startAlarms,
 * and on the app's own alarm action it changes the wallpaper in the background. The alarm path
 * reads settings, picks an image through the type reference chosen by autoWallpaperType, and loads
 * it as a bitmap. It fits the bitmap to the screen height with a centred crop of 1.2x the screen
 * width, sets it as wallpaper, then appends the image to log.txt. goAsync keeps the broadcast
 * pending until the coroutine completes, however it ends.
 */
package com.lanberia.app.wallpaper.service

import android.app.WallpaperManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
import android.os.Build
import android.util.Log
import android.view.WindowManager
import app.wallpaper.db.AppDatabase
import app.wallpaper.db.SettingsStore
import loader.ImageLoader
import log.DebugTrace
import util.AssetReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Log.d("WALL_newyear#" + Throwable().stackTrace[2].className?.substringAfterLast("."), "onReceive - intent : $intent")

        // Any other action is ignored.
        when (intent.action) {

            Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED -> {
                AssetReader.startAlarms(context)
            }

            "com.lanberia.app.wallpaper.newyear.ALARM" -> {
                // Keeps the broadcast, and so the process, alive until the work below ends.
                val pendingResult = goAsync()
                // The database reads, the bitmap load and the file write all run on the IO
                // dispatcher. Every way out of this block, including return@launch and thrown
                // exceptions, reaches invokeOnCompletion and so finishes the pending broadcast.
                GlobalScope.launch(Dispatchers.IO) {
                    DebugTrace.log("setWallpaper - thread: " + Thread.currentThread())

                    val settings = SettingsStore.get(context)
                    val store = AppDatabase.getDatabase(context)
                    // With the auto changer off, nothing is changed and the broadcast is simply
                    // finished.
                    if (settings.isAutoChangerEnabled) {
                        val type = settings.autoWallpaperType
                        // Types 1 and 2 look up the image by id only. Type 3 also passes the
                        // feeds' isDeleted value -1. Any other type ends the work without touching the
                        // wallpaper.
                        val image = when (type) {
                            1 -> {
                                val ref = store.store.typeDao().getRef(1)
                                ref?.let { store.store.imageDao().findImage(it.imageId) }
                            }

                            2 -> {
                                val ref = store.store.typeDao().getRef(2)
                                ref?.let { store.store.imageDao().findImage(it.imageId) }
                            }

                            3 -> {
                                val ref = store.store.typeDao().getRef(3)
                                ref?.let { store.store.imageDao().findImageAt(it.imageId, -1) }
                            }

                            else -> return@launch
                        }

                        // A missing reference or a missing image row gives null here, and then
                        // neither the wallpaper nor the log file is touched.
                        image?.let {
                            DebugTrace.log("setWallpaper - image: $it")

                            val size = Point()
                            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                            // The real size includes the system bars, so the target covers the
                            // whole display in its current rotation.
                            wm.defaultDisplay.getRealSize(size)

                            val url = it.url
                            val outW = size.x
                            val outH = size.y
                            run setWallpaper@{
                                val start = System.currentTimeMillis()

                                try {
                                    DebugTrace.log("setWallpaper - url: $url - outWidth: $outW - outHeight: $outH - whichWallpaper: 3")
                                    // Without a bitmap the wallpaper is left unchanged and no timing is logged
                                    val bitmap = ImageLoader.with(context).asBitmap().load(url).submit().get() ?: return@setWallpaper
                                    val width = bitmap.width
                                    val height = bitmap.height
                                    // Scale to the screen height, then crop the middle to 1.2x the screen width
                                    val b = Bitmap.createScaledBitmap(bitmap, width * outH / height, outH, true)
                                    // Example: a 2000x1000 image on a 1080x2340 screen scales to
                                    // 4680x2340. The crop width is 1080 * 1.2 = 1296 and diff =
                                    // (4680 - 1296) / 2 = 1692, giving a centred 1296x2340 result.
                                    // An image narrower than 1296 after scaling gets diff 0 and
                                    // keeps its full width.
                                    val diff = max((b.width.toFloat() - outW * 1.2f) / 2, 0f).toInt()
                                    DebugTrace.log("setWallpaper - delta: $diff - width: $width - height: $height")
                                    // The crop never passes the right edge: its width is the
                                    // smaller of the scaled width and 1.2x the screen width, and
                                    // diff is half the surplus.
                                    val result = Bitmap.createBitmap(b, diff, 0, min(b.width.toFloat(), outW * 1.2f).toInt(), b.height, null, true)

                                    DebugTrace.log("setWallpaper - result - width: ${result.width} - height: ${result.height}")

                                    val mb = ByteArrayOutputStream(2048)
                                    // If JPEG compression fails, the wallpaper stays as it was,
                                    // but the timing is still logged.
                                    if (result.compress(Bitmap.CompressFormat.JPEG, 90, mb)) {
                                        val bytes = mb.toByteArray()
                                        // From Android 7 the same bytes go to both the home and
                                        // the lock screen, with no crop hint and backup allowed.
                                        // Older versions only have the one-argument call, which
                                        // sets the system wallpaper.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            WallpaperManager.getInstance(context)
                                                .setStream(ByteArrayInputStream(bytes), null, true, WallpaperManager.FLAG_SYSTEM or WallpaperManager.FLAG_LOCK)
                                        } else {
                                            WallpaperManager.getInstance(context)
                                                .setStream(ByteArrayInputStream(bytes))
                                        }
                                    }
                                } catch (e: Exception) {
                                    Log.e("WALL_newyear#" + Throwable().stackTrace[2].className?.substringAfterLast("."), "setWallpaper", e)
                                }
                                val end = System.currentTimeMillis()
                                val time = end - start
                                Log.d("WALL_newyear#" + Throwable().stackTrace[2].className?.substringAfterLast("."), "setWallpaper - done - time: $time")
                            }

                            // Append the applied image to the local log file
                            try {
                                // This runs for every image that was found, whether or not the
                                // wallpaper was set; hh with a gives a 12-hour clock with an AM/PM
                                // marker in the default locale.
                                val format = SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.getDefault())
                                val file = File(context.filesDir, "log.txt")
                                if (!file.exists()) {
                                    file.createNewFile()
                                }
                                val timeString = format.format(Date())
                                val content = it.toString()
                                Log.d("WALL_newyear#" + Throwable().stackTrace[2].className?.substringAfterLast("."), "writeLog - $timeString -- ${file.absolutePath}")
                                // Append mode keeps entries across runs, and each entry is
                                // preceded by a newline, so the file starts with an empty line.
                                FileOutputStream(file, true).use { out ->
                                    out.write("\n".toByteArray())
                                    out.write("$timeString - $content".toByteArray())
                                }
                            } catch (e: Exception) {
                                Log.e("WALL_newyear#" + Throwable().stackTrace[2].className?.substringAfterLast("."), "writeLog", e)
                            }
                        }
                    }
                }.invokeOnCompletion { pendingResult.finish() }
            }
        }
    }

    companion object {
        const val requestCode = 0
    }

}
