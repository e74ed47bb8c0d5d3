package com.example.pullit.data.sync

import com.example.pullit.data.local.AppDatabase
import com.example.pullit.data.model.Cookbook
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

class SyncEngine(
    private val db: AppDatabase,
    private val remote: RemoteDataSource,
) {
    /**
     * Lenient parsing also accepts unquoted strings in stored JSON.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }
    private val syncMutex = Mutex()

    /**
     * Deletes all locally-checked grocery items from the remote and the local
     * Room table. Does nothing when no item is checked; a failed remote delete
     * is only logged and the local rows are still removed.
     */
    suspend fun deleteCheckedGroceryItems(userId: String): Unit = withContext(Dispatchers.IO) {
        // Holding the shared mutex keeps this delete from interleaving with other sync work in
        // this engine.
        syncMutex.withLock {
            val ids = db.groceryDao().getAllList()
                .filter { it.checked }
                .map { it.id }
            // With nothing checked, no remote call is made.
            if (ids.isNotEmpty()) {
                runCatching { remote.deleteGroceryItems(ids, userId) }
                    .onFailure { logSync("delete checked grocery_items", it) }
                // Local rows are removed whether or not the remote delete succeeded.
                db.groceryDao().deleteChecked()
            }
        }
    }

    /**
     * Deletes a cooking-log entry by id on both remote and local. A failed
     * remote delete is only logged.
     */
    suspend fun deleteCookingLog(id: String, userId: String): Unit = withContext(Dispatchers.IO) {
        syncMutex.withLock {
            runCatching { remote.deleteCookingLog(id, userId) }
                .onFailure { logSync("delete cooking_log $id", it) }
            db.cookingLogDao().deleteById(id)
        }
    }

    /**
     * Reads the JSON array of recipe ids stored in a [Cookbook] row into a list.
     * Missing or unparsable data gives an empty list.
     */
    private fun Cookbook.readRecipeIds(): List<String> = runCatching {
        recipeIdsJson?.let {
            json.parseToJsonElement(it)
                .jsonArray
                .map { e -> e.jsonPrimitive.content }
        } ?: emptyList()
    }.getOrDefault(emptyList())

    private fun logSync(stage: String, t: Throwable) {
        System.err.println("[SyncEngine] $stage failed: ${t.message}")
    }
}
