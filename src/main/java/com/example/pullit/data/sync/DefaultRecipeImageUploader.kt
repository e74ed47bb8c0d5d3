package com.example.pullit.data.sync

import com.example.pullit.data.model.Recipe

/**
 * No-op [RecipeImageUploader] that returns the recipe untouched.
 */
internal object DefaultRecipeImageUploader : RecipeImageUploader {
    /**
     * The user id is ignored and the same recipe comes back, so nothing is uploaded.
     */
    override suspend fun uploadFor(recipe: Recipe, userId: String): Recipe = recipe
}
