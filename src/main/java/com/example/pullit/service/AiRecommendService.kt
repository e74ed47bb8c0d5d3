package com.example.pullit.service

import android.util.Base64
import com.example.pullit.data.model.Ingredient
import com.example.pullit.data.model.IngredientRecognitionResponse
import com.example.pullit.data.model.Nutrition
import com.example.pullit.data.model.Recipe
import com.example.pullit.data.model.RecipeSuggestion
import com.example.pullit.data.model.RecipeSuggestionsResponse
import com.example.pullit.data.model.RecognizedIngredient
import com.example.pullit.data.model.Step
import com.example.pullit.data.model.toStep
import com.example.pullit.util.AppLanguage
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer

/** The backend's AI for the recommendations screen: the ingredients in a photo, and recipes for a list of ingredients. */
object AiRecommendService {

    suspend fun recognizeIngredients(image: ByteArray): List<RecognizedIngredient> {
        val request = RecognizeIngredientsRequest(Base64.encodeToString(image, Base64.NO_WRAP), AppLanguage.resolved)
        val body = ApiClient.json.encodeToString(RecognizeIngredientsRequest.serializer(), request)
        return post("/api/recognize-ingredients", body, IngredientRecognitionResponse.serializer()).ingredients
    }

    suspend fun suggestRecipes(ingredients: List<String>, count: Int = 3): List<RecipeSuggestion> {
        // Empty input returns an empty list and makes no network request.
        if (ingredients.isEmpty()) return emptyList()
        val body = ApiClient.json.encodeToString(
            SuggestRecipesRequest.serializer(),
            SuggestRecipesRequest(ingredients, count, AppLanguage.resolved),
        )
        return post("/api/suggest-recipes", body, RecipeSuggestionsResponse.serializer()).suggestions
    }

    /** Failures of the request propagate unchanged; a parse failure is reported as a decoding error. */
    private suspend fun <T> post(path: String, body: String, serializer: KSerializer<T>): T {
        val bytes = ApiClient.requestBytes("POST", path, body, 120_000)
        return try {
            ApiClient.json.decodeFromString(serializer, bytes.decodeToString())
        } catch (e: Exception) {
            throw ApiError.DecodingError(e)
        }
    }
}

/** A new local recipe (fresh id) from a suggestion; ingredients without a name are dropped. */
fun RecipeSuggestion.toRecipe(): Recipe {
    val json = ApiClient.json
    val ingredients = ingredients.mapNotNull { dto ->
        dto.name?.takeIf { it.isNotBlank() }?.let { Ingredient(name = it, amount = dto.amount.orEmpty(), section = dto.section, kcal = dto.kcal) }
    }
    val steps = steps.mapIndexed { index, step -> step.toStep(index + 1) }.sortedBy { it.order }
    val nutrition = nutrition?.let { dto ->
        Nutrition(
            calories = dto.calories?.toString() ?: "",
            protein = dto.protein?.toString() ?: "",
            fat = dto.fat?.toString() ?: "",
            carbs = dto.carbs?.toString() ?: "",
        )
    }
    val now = System.currentTimeMillis()
    return Recipe(
        id = UUID.randomUUID().toString(),
        title = title,
        desc = description,
        cookTime = cookTime,
        calories = calories,
        servings = servings ?: 2,
        nutritionJson = nutrition?.let { json.encodeToString(Nutrition.serializer(), it) },
        ingredientsJson = json.encodeToString(ListSerializer(Ingredient.serializer()), ingredients),
        stepsJson = json.encodeToString(ListSerializer(Step.serializer()), steps),
        createdAt = now,
        addedAt = now,
        updatedAt = now,
    )
}
