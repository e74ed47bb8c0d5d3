/*
 * Fetches recipe recommendations for a list of ingredients. It encodes the ingredients and the
 * resolved app language into a request, POSTs it to the recommend-recipes endpoint and decodes the
 * UTF-8 reply. Only the reply's matches are returned.
 */
package com.example.pullit.service

import com.example.pullit.data.model.RecipePoolRecommendation
import com.example.pullit.data.model.RecipeRecommendationsResponse
import com.example.pullit.util.AppLanguage
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

object RecipePoolRecommendationService {

    suspend fun recommend(
        ingredients: List<String>
    ): List<RecipePoolRecommendation> {
        // An empty ingredient list returns at once, with no network call.
        if (ingredients.isEmpty()) return emptyList()
        val body = ApiClient.json.encodeToString(
            RecommendRecipesRequest(ingredients, 10, AppLanguage.resolved)
        )
        // Errors thrown by requestBytes are not caught here and reach the caller unchanged.
        val bytes = ApiClient.requestBytes("POST", "/api/recommend-recipes", body, 30_000, null)
        val text = String(bytes, Charsets.UTF_8)
        // Any parse failure is reported as a decoding error
        val response = try {
            ApiClient.json.decodeFromString<RecipeRecommendationsResponse>(text)
        } catch (e: Exception) {
            throw ApiError.DecodingError(e)
        }
        return response.matches
    }
}
