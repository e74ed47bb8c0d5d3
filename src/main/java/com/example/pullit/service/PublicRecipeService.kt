package com.example.pullit.service

import com.example.pullit.data.local.RecipeDao
import com.example.pullit.data.model.Recipe
import com.example.pullit.data.sync.AppSyncScheduler
import com.example.pullit.data.sync.markDirty
import kotlinx.coroutines.CancellationException

/**
 * User-triggered import of a public recipe by its id. GETs the server's
 * public projection via [ApiClient], maps it through the pure [toRecipe]
 * into a local [Recipe], persists it via [RecipeDao.upsert], and enqueues
 * the push so it lands in the remote library.
 */
object PublicRecipeService {

    sealed class ImportError : Exception() {
        data object InvalidId : ImportError()
        data class FetchFailed(override val cause: Throwable) : ImportError()
        data class PersistenceFailed(override val cause: Throwable) : ImportError()
    }

    /**
     * Fetch + map + upsert. Throws an [ImportError] so callers can
     * distinguish the user-facing failure modes.
     */
    @Throws(ImportError.FetchFailed::class, ImportError.InvalidId::class, ImportError.PersistenceFailed::class)
    suspend fun importRecipe(remoteId: String, dao: RecipeDao): Recipe {
        // Surrounding whitespace is stripped, so an id of only spaces is rejected as InvalidId
        // before any request is made.
        val trimmed = remoteId.trim()
        if (trimmed.isEmpty()) throw ImportError.InvalidId

        val dto = try {
            val bytes = ApiClient.requestBytes("GET", "/api/public/recipes/$trimmed", null, 30000, null)
            // Decode failures surface as ApiError.DecodingError before being wrapped as FetchFailed.
            try {
                ApiClient.json.decodeFromString<PublicRecipeDTO>(bytes.decodeToString())
            } catch (e: Exception) {
                throw ApiError.DecodingError(e)
            }
        } catch (t: Throwable) {
            if (t is CancellationException) throw t
            throw ImportError.FetchFailed(t)
        }

        val recipe = dto.toRecipe().markDirty()
        try {
            dao.upsert(recipe)
        } catch (t: Throwable) {
            throw ImportError.PersistenceFailed(t)
        }
        // Reached only after the upsert succeeded, so a PersistenceFailed import never schedules a
        // push.
        AppSyncScheduler.enqueuePush()
        return recipe
    }
}
