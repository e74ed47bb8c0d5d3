package com.example.pullit.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.pullit.data.model.Recipe
import kotlinx.coroutines.flow.Flow

@Dao
interface RecipeDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(recipe: Recipe)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(recipes: List<Recipe>)

    @Delete
    suspend fun delete(recipe: Recipe)

    @Query("SELECT * FROM recipes ORDER BY addedAt DESC")
    fun getAll(): Flow<List<Recipe>>

    @Query("SELECT * FROM recipes")
    suspend fun getAllList(): List<Recipe>

    @Query("SELECT * FROM recipes WHERE id = :id")
    suspend fun getById(id: String): Recipe?

    @Query("SELECT * FROM recipes WHERE favorited = 1 ORDER BY addedAt DESC")
    fun getFavorites(): Flow<List<Recipe>>

    @Query("SELECT * FROM recipes WHERE needsSync = 1")
    suspend fun getDirty(): List<Recipe>

    @Query("SELECT COUNT(*) FROM recipes")
    suspend fun count(): Int

    @Query("UPDATE recipes SET needsSync = 0 WHERE id IN (:ids)")
    suspend fun markClean(ids: List<String>)

    @Query("DELETE FROM recipes WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<String>)

    /**
     * An empty ids list matches every row, so this clears the whole table.
     */
    @Query("DELETE FROM recipes WHERE id NOT IN (:ids)")
    suspend fun deleteNotIn(ids: List<String>)

    @Query("DELETE FROM recipes WHERE id = :id")
    suspend fun deleteById(id: String)
}
