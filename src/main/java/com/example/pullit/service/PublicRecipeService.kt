package com.example.pullit.service

import com.example.pullit.data.local.RecipeDao
import com.example.pullit.data.model.Ingredient
import com.example.pullit.data.model.Nutrition
import com.example.pullit.data.model.Recipe
import com.example.pullit.data.model.RecipeLabels
import com.example.pullit.data.model.Step
import com.example.pullit.data.sync.AppSyncScheduler
import com.example.pullit.data.sync.markDirty
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import java.util.UUID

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

/**
 * Map a fetched public-recipe wire projection to a local [Recipe].
 *
 * Pure: no I/O, no DAO.
 *  - fresh local id (UUID), createdAt/updatedAt = now
 *  - ingredients/steps re-serialized to their canonical typed JSON
 *  - steps sorted by `order`, `imageUrls = listOfNotNull(imageUrl)`
 *    (the public projection carries a single image)
 *  - nutrition numbers → Strings (empty string when absent)
 *  - labels → [RecipeLabels] JSON, tags defaulting to empty
 *  - galleryUrls re-encoded as a JSON array string
 *  - servings default to 2 when absent
 *  - sync is enqueued separately by importRecipe after Room persistence
 */
fun PublicRecipeDTO.toRecipe(): Recipe {
    val json = ApiClient.json

    val ingredients = (this.ingredients ?: emptyList()).map { dto ->
        Ingredient(name = dto.name, amount = dto.amount, section = dto.section)
    }
    // sortedBy is stable, so steps sharing an `order` keep their server order.
    val steps = (this.steps ?: emptyList())
        .sortedBy { it.order }
        .map { dto ->
            Step(
                order = dto.order,
                instruction = dto.instruction,
                imageUrls = listOfNotNull(dto.imageUrl),
                phase = dto.phase,
            )
        }
    // A missing nutrition block gives a null nutritionJson; a block with a missing field gives ""
    // for that field only.
    val nutrition = this.nutrition?.let { dto ->
        Nutrition(
            calories = dto.calories?.toString() ?: "",
            protein = dto.protein?.toString() ?: "",
            fat = dto.fat?.toString() ?: "",
            carbs = dto.carbs?.toString() ?: "",
        )
    }
    val labels = this.labels?.let { dto ->
        RecipeLabels(cuisine = dto.cuisine, mealType = dto.mealType, tags = dto.tags ?: emptyList())
    }

    val ingredientsJson = json.encodeToString(
        ListSerializer(Ingredient.serializer()),
        ingredients,
    )
    val stepsJson = json.encodeToString(
        ListSerializer(Step.serializer()),
        steps,
    )
    val nutritionJson = nutrition?.let { json.encodeToString(Nutrition.serializer(), it) }
    val labelsJson = labels?.let { json.encodeToString(RecipeLabels.serializer(), it) }
    // Null galleryUrls stays null, an empty list becomes "[]", and ["a","b"] becomes the string
    // ["a","b"].
    val galleryArray = this.galleryUrls?.let { urls -> JsonArray(urls.map { JsonPrimitive(it) }) }
    val galleryUrlsJson = galleryArray?.toString()

    val now = System.currentTimeMillis()
    return Recipe(
        id = UUID.randomUUID().toString(),
        title = this.title,
        imageUrl = this.coverImage,
        videoUrl = this.videoUrl,
        desc = this.description,
        cookTime = this.cookTime,
        calories = this.calories,
        servings = this.servings ?: 2,
        nutritionJson = nutritionJson,
        ingredientsJson = ingredientsJson,
        stepsJson = stepsJson,
        sourceUrl = this.sourceUrl,
        transcription = null,
        labelsJson = labelsJson,
        createdAt = now,
        updatedAt = now,
        favorited = false,
        cookbookIdsJson = null,
        coverImagePath = this.coverImage,
        galleryUrlsJson = galleryUrlsJson,
    )
}
