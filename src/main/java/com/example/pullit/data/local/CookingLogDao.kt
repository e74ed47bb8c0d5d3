/*
 * Stores and reads cooking logs in Room's cooking_logs table. Inserts replace rows with the same
 * key, a live feed lists one recipe's logs newest first, and rows flagged isDirty can be fetched
 * and then cleared by id. Deletes work by row, by id set, or by everything outside an id set.
 */
package com.example.pullit.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.pullit.data.model.CookingLog
import kotlinx.coroutines.flow.Flow

@Dao
interface CookingLogDao {
    @Query("SELECT * FROM cooking_logs WHERE recipeId = :recipeId ORDER BY date DESC")
    fun getForRecipe(recipeId: String): Flow<List<CookingLog>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(log: CookingLog)

    @Query("SELECT * FROM cooking_logs WHERE isDirty = 1")
    suspend fun getDirty(): List<CookingLog>

    /**
     * Only the listed ids are cleared, so rows missing from ids stay dirty.
     */
    @Query("UPDATE cooking_logs SET isDirty = 0 WHERE id IN (:ids)")
    suspend fun markClean(ids: List<String>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(logs: List<CookingLog>)

    @Query("SELECT * FROM cooking_logs WHERE recipeId = :recipeId")
    suspend fun getForRecipeList(recipeId: String): List<CookingLog>

    @Delete
    suspend fun delete(log: CookingLog)

    @Query("SELECT * FROM cooking_logs")
    suspend fun getAllList(): List<CookingLog>

    @Query("DELETE FROM cooking_logs WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<String>)

    /**
     * Removes the logs of every recipe whose id is not in ids.
     */
    @Query("DELETE FROM cooking_logs WHERE id NOT IN (:ids)")
    suspend fun deleteNotIn(ids: List<String>)

    @Query("DELETE FROM cooking_logs WHERE id = :id")
    suspend fun deleteById(id: String)
}
