/*
 * Room row of the images table, Parcelable so it can be passed between screens. ind is the
 * generated key, while the unique index makes id the value that lookups and diffs go by. The
 * derived getters build full URLs from NativeObject.baseUrl() and the relative paths.
 */
package app.wallpaper.db

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import com.lanberia.app.wallpaper.api.NativeObject
import kotlinx.parcelize.Parcelize

/**
 * One image of the feeds. path and thumbnail are paths on the server; REPLACE matches rows by the
 * unique id.
 */
@Parcelize
@Entity(tableName = "images", indices = [Index(value = ["id"], unique = true)])
data class ImageEntity(
    @PrimaryKey(autoGenerate = true) val ind: Int = 0,
    val id: String,
    val path: String,
    val thumbnail: String = "",
    val description: String = "",
    @ColumnInfo(name = "category") val categoryId: String,
    val version: Int = 0,
    val isStarred: Boolean = false,
    val starTime: Long = -1,
    val isFlagged: Boolean = false,
    val isDeleted: Long = -1,
    val localPath: String? = null,
    val time: Long,
    val title: String = "",
    val isDownloaded: Boolean = isFlagged
) : Parcelable {
    val name get() = id
    val imageId get() = id
    /**
     * An empty path gives an empty url, not the base URL alone; previewUrl has no such check.
     */
    val url get() = if (path.isEmpty()) "" else NativeObject.baseUrl() + path
    val fullUrl get() = url
    val previewUrl get() = NativeObject.baseUrl() + thumbnail
    val videoUrl get() = url
    /**
     * Example: a path ending in .mp4 gives videoName equal to id and isVideo true; any other
     * ending gives an empty name and false.
     */
    val videoName get() = if (path.endsWith(".mp4")) id else ""
    val isVideo get() = videoName.isNotEmpty()
    val isFavorite get() = isStarred
    fun isFavourite() = isStarred
    /**
     * Ignored by Room, so it adds no column.
     */
    @get:Ignore
    val downloaded get() = isDownloaded
    val uri get() = localPath
}
