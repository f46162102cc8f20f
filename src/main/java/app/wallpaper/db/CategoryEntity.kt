/*
 * Room row of the Category table and a Parcelable, so a category can travel as an Intent extra;
 * equality of the data class drives the list diff.
 */
package app.wallpaper.db

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

/**
 * name is the category key (also the asset name), id its hashCode, title the shown name.
 */
@Parcelize
@Entity(tableName = "Category")
data class CategoryEntity(
    val name: String,
    @PrimaryKey val id: Int,
    val cover: String,
    val title: String,
    val count: Int = 0,
    val version: Int = 0,
    val sortOrder: Int = 0,
    @ColumnInfo(name = "is_active") val isVisible: Boolean = true
) : Parcelable {
    /**
     * These accessors return other fields: id() gives name, name() gives title, image() gives
     * cover.
     */
    @Ignore fun id() = name
    @Ignore fun name() = title
    @Ignore fun image() = cover
    @Ignore fun version() = version
}
