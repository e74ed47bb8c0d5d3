package com.example.pullit.data.sync

import com.example.pullit.data.model.Recipe

/** Uploads a recipe's image, returning the recipe to sync. */
interface RecipeImageUploader {
    /**
     * The caller syncs the recipe returned here, not the one passed in.
     */
    suspend fun uploadFor(recipe: Recipe, userId: String): Recipe
}
