package com.example.pullit.data.sync

import com.example.pullit.data.local.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json

class SyncEngine(
    private val db: AppDatabase,
    private val remote: RemoteDataSource = SupabaseRemoteDataSource(),
    private val imageUploader: RecipeImageUploader = DefaultRecipeImageUploader,
    private val cookingLogPhotoUploader: CookingLogPhotoUploader = DefaultCookingLogPhotoUploader,
    private val sharedGroupIdProvider: () -> String? = { DefaultSharedGroupIdProvider() },
) {
    // Unknown keys in decoded payloads are skipped instead of failing, and fields left at their
    // defaults are still written when encoding.
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    // Serializes sync passes so concurrent calls cannot interleave.
    private val syncMutex = Mutex()

    suspend fun pullAll(userId: String) = withContext(Dispatchers.IO) {
        syncMutex.withLock {
            // Push runs before pull, both under one lock hold, so no other pass can run between
            // them.
            pushAllInternal(userId)
            pullAllInternal(userId)
            // Then pull the shared cookbooks that were joined.
            pullJoinedSharedCookbooksInternal(userId)
        }
    }

}

private data class PullImportResult<T>(
    val items: List<T>,
    val complete: Boolean,
)
