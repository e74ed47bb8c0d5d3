package com.example.pullit.ui.ai

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.example.pullit.data.model.RecipePoolRecommendation
import com.example.pullit.data.model.RecipeSuggestion

/**
 * What the AI screen has found, shared with [SuggestionDetailScreen] (which is given only an index)
 * and kept while a suggestion or a recipe is open.
 */
internal object AiRecommendHolder {
    /** The ingredient chips, typed or recognised from a photo. */
    val ingredients = mutableStateListOf<String>()

    /** The ingredients of the last request, which the library is matched against. */
    var searched by mutableStateOf<List<String>>(emptyList())
    var suggestions by mutableStateOf<List<RecipeSuggestion>>(emptyList())
    var poolMatches by mutableStateOf<List<RecipePoolRecommendation>>(emptyList())

    /** What the detail opens by index: the suggestions, then the pool's recommendations in the same shape. */
    val details get() = suggestions + poolMatches.map {
        RecipeSuggestion(it.title, it.description, it.cookTime, it.calories, it.servings, it.nutrition, it.ingredients, it.steps)
    }
}
