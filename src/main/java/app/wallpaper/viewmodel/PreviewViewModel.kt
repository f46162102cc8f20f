/*
 * Backs a preview screen for one image entity: it exposes that row as LiveData, downloads the
 * image or video into app-private storage, copies it into shared media storage, shares it through
 * a content URI and updates the favorite flag. Download progress and results go out as
 * DownloadState codes on events through postValue, so the blocking methods can run on worker
 * threads. downloadImageToFile fetches through Glide and falls back to downloadWallpaper, which
 * streams a Retrofit body through writeResponseBodyToDisk into the path chosen by getVideoFile or
 * getImageCacheFile. copyFileToStorage then publishes such a file and stores the resulting content
 * URI through the repository.
 */
package app.wallpaper.viewmodel

import android.app.Application
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.os.FileUtils
import android.provider.MediaStore
import android.util.Log
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.wallpaper.db.ImageEntity
import app.wallpaper.logging.ErrorLogger
import app.wallpaper.model.DownloadState
import app.wallpaper.network.DownloadApi
import app.wallpaper.network.HttpClient
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.lanberia.app.wallpaper.newyear.BuildConfig
import com.lanberia.app.wallpaper.newyear.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlin.math.round

class PreviewViewModel(
        application: Application,
        val image: ImageEntity
) : BaseAppViewModel(application) {
    /**
     * Observers get the row for image.imageId as the DAO publishes it, not the ImageEntity passed
     * to the constructor.
     */
    val imageLiveData: LiveData<ImageEntity> = repository.database.imageDao().getImageById(image.imageId)
    @JvmField
    var favorite = false
    /**
     * Shared by the download, copy and SetWallpaperJob paths; postValue lets any thread write, and
     * LiveData may merge rapid posts so observers only see the latest one.
     */
    val events = MutableLiveData<DownloadState>()



    /**
     * Does nothing if the file is missing; any exception, such as an authority the FileProvider
     * does not recognise, is logged instead of thrown.
     */
    fun shareWallpaper(context: Context, imageFile: File, mimeType: String) = try {
        if (imageFile.exists()) {
            // 函数：FileProvider.getUriForFile(context: Context,authority: String,file: File)针对7.0 开始的Uri共享受限问题
            // file -> content Uri
            val uri = FileProvider.getUriForFile(context, "${BuildConfig.APPLICATION_ID}.fileprovider", imageFile)

            val mimeType = mimeType
            // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the content URI without
            // storage permissions of its own.
            val shareIntent = ShareCompat.IntentBuilder(context)
                .addStream(uri)
                .setType(mimeType)
                .intent
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val chooserIntent = Intent.createChooser(shareIntent, "share")
            // 提供给不在Activity中使用Context参数的启动Activity方式
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(chooserIntent)
        } else {
        }
    } catch (ex: Exception) {
        val className = Throwable().stackTrace[2].className
        ErrorLogger.log("WALL_newyear#", className?.substringAfterLast('.') ?: "null", "shareWallpaper", ex)
    }

    /**
     * Returns a pair of (relative media path, content URI string); both are empty when the copy
     * fails, and the URI is empty on the pre-Q path.
     */
    fun copyFileToStorage(context: Context, sourceImageFile: File, isVideo: Boolean): Pair<String, String> {
        val logClassName = Throwable().stackTrace[2].className
        Log.d("WALL_newyear#${logClassName?.substringAfterLast('.') ?: "null"}", "copyFileToStorage - name: ${sourceImageFile.name}")
        val appName = context.getString(R.string.app_name)
        val type = if(isVideo) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val imageCollection = if (isVideo) {
                    MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                } else {
                    MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                }
                val image = ContentValues()
                image.put(MediaStore.MediaColumns.DISPLAY_NAME, sourceImageFile.name)
                // With an app name such as "Foo", an image lands under "Pictures/Foo/" and a video
                // under "Movies/Foo/".
                image.put(MediaStore.MediaColumns.RELATIVE_PATH, "$type/$appName/")
                // If MediaStore refuses the insert, nothing is written and the empty pair is
                // returned at once.
                val imageUrl = context.contentResolver.insert(imageCollection, image) ?: return Pair("", "")
                val outputStream = context.contentResolver.openOutputStream(imageUrl)
                // When no output stream opens, no bytes are copied, yet the URI is still recorded
                // and returned below.
                if (outputStream != null)
                    FileInputStream(sourceImageFile).use { input -> outputStream.use { FileUtils.copy(input, it) } }
                // Saves the new content URI on this view model's image row, not on any row tied to
                // sourceImageFile.
                repository.updateMediaUri(this.image.imageId, imageUrl.toString())
                return Pair("$type/$appName/${sourceImageFile.name}", imageUrl.toString())
            } else {
                val targetDirectory = Environment.getExternalStoragePublicDirectory(type)
                // 仅在不存在路径时创建自己的子路径, Environment.getExternalStoragePublicDirectory(type)已经有type指定的文件夹, 不需要再附加
                val targetFile = File(targetDirectory, "$appName/${sourceImageFile.name}")
                targetFile.parentFile?.mkdirs()
                // Deleting first means a second save of the same name replaces the earlier copy
                // instead of appending to it.
                if (targetFile.exists()) {
                    targetFile.delete()
                }
                FileInputStream(sourceImageFile).use { fis ->
                    val os = FileOutputStream(targetFile)
                    os.use { var read = 0
                        val buffer = ByteArray(1024)
                        while (fis.read(buffer).also { read = it } > 0) {
                            os.write(buffer, 0, read)
                        }
                    }
                }
                // Asks the media scanner to index the new file so gallery apps can list it.
                MediaScannerConnection.scanFile(context, arrayOf(targetFile.absolutePath), null) { path, uri->

                }
            }
        } catch (e: Exception) {
            val className = Throwable().stackTrace[2].className
            ErrorLogger.log("WALL_newyear#", className?.substringAfterLast('.') ?: "null", "copyFileToStorage", e)
            return Pair("", "")
        }
        // Reached on the pre-Q path only. The catch above returns empty values instead
        // if the copy failed.
        return Pair("$type/$appName/${sourceImageFile.name}", "")
    }

    fun getVideoFile(context: Context): File {
        return File(context.filesDir, "videos/${image.videoName}.mp4")
    }

    /**
     * future.get() blocks until Glide finishes or the 60-second timeout fails it, so this must run
     * off the main thread.
     */
    fun downloadImageToFile(context: Context, imageFile: File): Boolean {
        try {
            // create (copy or download)
            val future = Glide.with(context)
                .asBitmap()
                .load(image.url)
                .skipMemoryCache(true)
                .priority(Priority.IMMEDIATE)
                .apply(RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .timeout(60000)
                    .skipMemoryCache(true))
                .submit()
            val bitmap = future.get()
            // Clean
            imageFile.parentFile?.let { it.deleteRecursively() }
            // Create
            imageFile.parentFile?.mkdirs()
            // No bitmap from Glide: fall back to a direct download
            if (bitmap == null) {
                // The fallback writes to getImageCacheFile rather than to imageFile and reports
                // through events.
                return downloadWallpaper(image.url, false)
            } else {

                try {
                    FileOutputStream(imageFile).use() { out ->
                        // PNG 格式时永远不会压缩
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                        out.flush()
                    }
                } catch (e: Exception) {
                    val className = Throwable().stackTrace[2].className
                    Log.e("WALL_newyear#${className?.substringAfterLast('.') ?: "null"}", "createImageFile", e)
                    e.printStackTrace()
                    return false
                }
                return true
            }
        } catch (e: Exception) {
            val className = Throwable().stackTrace[2].className
            ErrorLogger.log("WALL_newyear#", className?.substringAfterLast('.') ?: "null", "createImageFile1", e)
            return false

        }
    }

    fun getImageCacheFile(context: Context): File {
        // The extension is skipped only when the id ends with a dot: "abc" becomes
        // "images/abc.jpg", while "abc." stays "images/abc.".
        val ext = when (image.imageId.endsWith(".")) {
            true -> ""
            else -> ".jpg"
        }
        return File(context.cacheDir, "images/${image.imageId}${ext}")
    }

    /**
     * Posts 192 before the request, then 200 or 300; execute() is synchronous, so the caller's
     * thread blocks for the whole download.
     */
    fun downloadWallpaper(url: String, isVideo: Boolean): Boolean {
        try {
            // state codes: 192 in progress, 200 done, 300 failed
            events.postValue(DownloadState(192))
            val body = if (isVideo) {
                HttpClient.init()
                HttpClient.retrofit.create(DownloadApi::class.java).download(url).execute().body()
            } else {
                HttpClient.init()
                HttpClient.retrofit.create(DownloadApi::class.java).download(url).execute().body()
            }
            // True is returned only when the server sent a body and every byte of it reached the
            // disk.
            if (body != null && writeResponseBodyToDisk(body, isVideo)) {
                events.postValue(DownloadState(200))
                return true
            } else {
                events.postValue(DownloadState(300))
            }
        } catch (ex: Exception) {
            val className = Throwable().stackTrace[2].className
            ErrorLogger.log("WALL_newyear#", className?.substringAfterLast('.') ?: "null", "downloadWallpaper", ex)
            events.postValue(DownloadState(300))
        }
        return false
    }

    /**
     * Chooses the target file by isVideo, so a video goes to filesDir/videos and an image to
     * cacheDir/images.
     */
    fun writeResponseBodyToDisk(body: ResponseBody, isVideo: Boolean): Boolean {
        val startTime = System.currentTimeMillis()

        val imageFile = if (isVideo) getVideoFile(this.getApplication<Application>()) else getImageCacheFile(this.getApplication<Application>())
        imageFile.parentFile?.mkdirs()
        // Creating the file up front ensures the path exists even if the stream turns out to be
        // empty.
        imageFile.createNewFile()
        try {
            val maxChunkSize = 4096
            val buffer = ByteArray(maxChunkSize)
            var fileSize = body.contentLength()
            var fileSizeDownloaded = 0L
            body.byteStream().use { inputStream ->
                FileOutputStream(imageFile).use { outputStream->
                    while (true) {
                        val read = inputStream.read(buffer)
                        if (read == -1)
                            break
                        outputStream.write(buffer, 0, read)
                        fileSizeDownloaded += read
                        // contentLength is -1 when the server does not send it; then no percent is posted.
                        if (fileSize > 0) {
                            DownloadState(192).apply{
                                // Each chunk posts a fresh state; with 2000 bytes expected and 500
                                // read, round(500 * 100 / 2000) gives 25.
                                bundle.putInt("key_download_percent", round(fileSizeDownloaded * 100.0f / fileSize).toInt())
                                events.postValue(this)
                            }
                        }
                    }
                    outputStream.flush()
                }
            }
            val className = Throwable().stackTrace[2].className
            Log.d("WALL_newyear#${className?.substringAfterLast('.') ?: "null"}", "writeResponseBody - finish:: ${System.currentTimeMillis() - startTime}")
            return true
        } catch (e: Exception) {
            val className = Throwable().stackTrace[2].className
            Log.e("WALL_newyear#${className?.substringAfterLast('.') ?: "null"}", "writeResponseBodyToDisk", e)
            e.printStackTrace()
            // Removes the partial file so a failed download leaves no truncated image or video
            // behind.
            imageFile.deleteRecursively()
        }
        return false
    }

    fun setFavorite(value: Boolean) {
        // Runs on the IO dispatcher inside viewModelScope, so the update is cancelled if the view
        // model is cleared first.
        viewModelScope.launch(Dispatchers.IO) {
            val className = Throwable().stackTrace[2].className
            Log.d("WALL_newyear#${className?.substringAfterLast('.') ?: "null"}", "setFavorite - value: $value")
            // Passes the current time together with the flag so the DAO can stamp when it changed.
            repository.database.imageDao().updateFavorite(image.imageId, value, System.currentTimeMillis())
        }
    }

    companion object {
        // The download coroutines call these two in static form.
        fun downloadImageToFile(viewModel: PreviewViewModel, context: Context, imageFile: File) =
            viewModel.downloadImageToFile(context, imageFile)

        fun copyFileToStorage(viewModel: PreviewViewModel, context: Context, sourceImageFile: File, isVideo: Boolean) =
            viewModel.copyFileToStorage(context, sourceImageFile, isVideo)
    }
}
