@file:JvmName("PublicRecipeServiceKt")

package com.example.pullit.service

import com.example.pullit.data.model.Ingredient
import com.example.pullit.data.model.Nutrition
import com.example.pullit.data.model.Recipe
import com.example.pullit.data.model.RecipeLabels
import com.example.pullit.data.model.Step
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import java.util.UUID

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
