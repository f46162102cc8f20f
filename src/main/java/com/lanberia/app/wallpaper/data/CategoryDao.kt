/*
 * Room queries over the Category table, always ordered by sortOrder.
 */
package com.lanberia.app.wallpaper.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import app.wallpaper.db.CategoryEntity

@Dao
interface CategoryDao {
    /**
     * Includes inactive categories; getAllLive below keeps only is_active = 1.
     */
    @Query("SELECT * FROM Category ORDER BY sortOrder")
    fun getAll(): List<CategoryEntity>

    @Query("SELECT * FROM Category WHERE is_active = 1 ORDER BY sortOrder")
    fun getAllLive(): LiveData<List<CategoryEntity>>

    /**
     * The category with the lowest sortOrder, or null when the table is empty.
     */
    @Query("SELECT * FROM Category ORDER BY sortOrder LIMIT 1")
    fun getFirst(): CategoryEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(categories: List<CategoryEntity>)

    /**
     * Matches the row by the entity's primary key.
     */
    @Update
    fun update(category: CategoryEntity)

    @Query("DELETE FROM Category")
    fun deleteAllCategories()
}
