/*
 * Declares the Room queries for the meal_plan_items table: an observable list ordered by addedAt,
 * one-shot reads, REPLACE upserts, three kinds of delete, a recipe-reference check, and getDirty
 * with markClean, which read and clear the needsSync flag by id.
 */
package com.example.pullit.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.pullit.data.model.MealPlanItem
import kotlinx.coroutines.flow.Flow

@Dao
interface MealPlanDao {
    @Query("SELECT * FROM meal_plan_items ORDER BY addedAt ASC")
    fun getAll(): Flow<List<MealPlanItem>>

    @Query("SELECT * FROM meal_plan_items")
    suspend fun getAllList(): List<MealPlanItem>

    /**
     * REPLACE makes an insert with an existing id overwrite that row, so the same call both
     * inserts and updates.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(item: MealPlanItem)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<MealPlanItem>)

    @Delete
    suspend fun delete(item: MealPlanItem)

    @Query("DELETE FROM meal_plan_items WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<String>)

    @Query("DELETE FROM meal_plan_items")
    suspend fun deleteAll()

    @Query("SELECT EXISTS(SELECT 1 FROM meal_plan_items WHERE recipeId = :recipeId)")
    suspend fun existsByRecipeId(recipeId: String): Boolean

    /**
     * needsSync is stored as an integer, so 1 selects the rows whose flag is true.
     */
    @Query("SELECT * FROM meal_plan_items WHERE needsSync = 1")
    suspend fun getDirty(): List<MealPlanItem>

    @Query("UPDATE meal_plan_items SET needsSync = 0 WHERE id IN (:ids)")
    suspend fun markClean(ids: List<String>)
}
