/*
 * Imports a recipe from pasted text as a tracked background generation. The backend parses the
 * text, and the result is marked dirty, upserted, published to the view model and queued for push.
 * Any exception goes through setError and ends the generation as failed.
 */
package com.example.pullit.viewmodel

import com.example.pullit.data.AppSettings
import com.example.pullit.data.sync.AppSyncScheduler
import com.example.pullit.data.sync.markDirty
import com.example.pullit.service.RecipeGenerationService

class ImportFromTextTask(private val text: String, private val viewModel: ImportViewModel) {
    suspend fun run() {
        // Blank text, or a false canStartNew on the next line, returns without starting a
        // generation or reporting anything.
        if (text.isBlank()) return
        if (!BackgroundGenerationState.canStartNew) return
        val generationId = BackgroundGenerationState.start()
        // Clearing the error first keeps an earlier import's message from showing while this one
        // runs.
        viewModel._error.value = null
        try {
            val recipe = RecipeGenerationService.parseRecipeFromText(text)
            // A source link from the parse is kept; otherwise the recipe is tagged local:text, and
            // the pasted text is stored as originalText.
            val importedRecipe = recipe.copy(
                sourceUrl = recipe.sourceUrl ?: "local:text",
                originalText = text
            ).markDirty()
            viewModel.recipeDao.upsert(importedRecipe)
            viewModel._generatedRecipe.value = importedRecipe
            AppSyncScheduler.enqueuePush()
            BackgroundGenerationState.complete(
                generationId,
                importedRecipe,
                AppSettings.getInstance(viewModel.getApplication()).autoCookbookRecommend.value
            )
        } catch (e: Exception) {
            viewModel.setError(e, "Parse failed")
            BackgroundGenerationState.fail(generationId, viewModel._error.value ?: "Parse failed")
        }
    }
}
