/*
 * Declares the grocery_items queries that GroceryDao_Impl carries out: an unordered watched list,
 * one-shot reads, replacing upserts, deletes by id, of every row or of checked rows, and the
 * needsSync pair getDirty and markClean used to push local changes.
 */
package com.example.pullit.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.pullit.data.model.GroceryItem
import kotlinx.coroutines.flow.Flow

@Dao
interface GroceryDao {
    /**
     * No ORDER BY, so the list comes back in whatever order SQLite returns.
     */
    @Query("SELECT * FROM grocery_items")
    fun getAll(): Flow<List<GroceryItem>>

    @Query("SELECT * FROM grocery_items")
    suspend fun getAllList(): List<GroceryItem>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(item: GroceryItem)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<GroceryItem>)

    @Query("DELETE FROM grocery_items WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<String>)

    /**
     * Removes every row, including rows whose needsSync is still set.
     */
    @Query("DELETE FROM grocery_items")
    suspend fun deleteAll()

    /** Deletes all locally-checked grocery items. */
    @Query("DELETE FROM grocery_items WHERE checked = 1")
    suspend fun deleteChecked()

    @Query("SELECT * FROM grocery_items WHERE needsSync = 1")
    suspend fun getDirty(): List<GroceryItem>

    @Query("UPDATE grocery_items SET needsSync = 0 WHERE id IN (:ids)")
    suspend fun markClean(ids: List<String>)
}
