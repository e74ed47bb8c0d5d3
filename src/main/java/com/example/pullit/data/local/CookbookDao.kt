/*
 * Declares the cookbooks queries that CookbookDao_Impl carries out: a watched list ordered by
 * sortOrder, one-shot reads, replacing upserts, deletes, and the needsSync pair that sync uses,
 * getDirty to collect changed rows and markClean to clear their flag.
 */
package com.example.pullit.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.pullit.data.model.Cookbook
import kotlinx.coroutines.flow.Flow

@Dao
interface CookbookDao {
    /**
     * Ascending sortOrder; rows with equal sortOrder come back in no defined order.
     */
    @Query("SELECT * FROM cookbooks ORDER BY sortOrder ASC")
    fun getAll(): Flow<List<Cookbook>>

    @Query("SELECT * FROM cookbooks")
    suspend fun getAllList(): List<Cookbook>

    @Query("SELECT * FROM cookbooks WHERE id = :id")
    suspend fun getById(id: String): Cookbook?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(cookbook: Cookbook)

    /**
     * REPLACE makes an insert with an existing id overwrite that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(cookbooks: List<Cookbook>)

    @Query("SELECT * FROM cookbooks WHERE needsSync = 1")
    suspend fun getDirty(): List<Cookbook>

    @Query("UPDATE cookbooks SET needsSync = 0 WHERE id IN (:ids)")
    suspend fun markClean(ids: List<String>)

    @Query("DELETE FROM cookbooks WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("DELETE FROM cookbooks WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<String>)
}
