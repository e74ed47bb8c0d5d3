/*
 * Decodes package bytes into recipes with RecipePackageCodec, routing each image's bytes and hint
 * from the codec to the view model's saveImportedRecipeImage.
 */
package com.example.pullit.viewmodel

import android.app.Application

import com.example.pullit.data.model.Recipe
import com.example.pullit.service.RecipePackageCodec

internal suspend fun decodeImportedRecipes(
    bytes: ByteArray,
    model: RecipeListViewModel,
    app: Application
): List<Recipe> = RecipePackageCodec.importRecipes(bytes) { imageBytes, hint ->
    model.saveImportedRecipeImage(app, imageBytes, hint)
}
