package com.example.pullit.service

import com.example.pullit.data.model.Recipe

/** Turns text read from photos into a recipe; the same backend parse as pasted text. */
object TextParserService {
    suspend fun convertToRecipe(text: String): Recipe = RecipeGenerationService.parseRecipeFromText(text)
}
