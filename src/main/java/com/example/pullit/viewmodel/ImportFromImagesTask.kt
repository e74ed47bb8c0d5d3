/*
 * Imports one recipe from several photos: all photos are read together into one text, parsed into
 * a recipe, written to the app's files and saved before a push is queued. A single photo goes to
 * the view model's one-photo import instead, and each run here is tracked as a background
 * generation that ends in complete or fail.
 */
package com.example.pullit.viewmodel

import com.example.pullit.data.AppSettings
import com.example.pullit.data.sync.AppSyncScheduler
import com.example.pullit.data.sync.markDirty
import com.example.pullit.service.OcrService
import com.example.pullit.service.TextParserService

class ImportFromImagesTask(private val images: List<ByteArray>, private val viewModel: ImportViewModel) {
    suspend fun run() {
        if (images.isEmpty()) return
        if (images.size == 1) {
            viewModel.importFromImage(images.first())
            return
        }
        // When canStartNew is false, the photos are dropped without setting any error message.
        if (!BackgroundGenerationState.canStartNew) return
        val generationId = BackgroundGenerationState.start()
        viewModel._error.value = null
        try {
            val extractedText = OcrService.extractRecipe(images)
            val recipe = TextParserService.convertToRecipe(extractedText)
            // File names use the parsed recipe's id in photo order, so three photos become
            // id-1.jpg, id-2.jpg and id-3.jpg.
            val persistedImages = viewModel.persistOriginalImages(recipe.id, images)
            val importedRecipe = recipe.withLocalImageImportSource().withOriginalImportImages(
                persistedImages,
                viewModel.json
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
            viewModel.setError(e, "Image import failed")
            // setError runs first, so the failed generation carries the same message the view
            // model shows; the fallback is used only if error is still null.
            BackgroundGenerationState.fail(generationId, viewModel._error.value ?: "Image import failed")
        }
    }
}
