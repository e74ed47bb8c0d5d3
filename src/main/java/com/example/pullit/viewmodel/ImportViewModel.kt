package com.example.pullit.viewmodel

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.pullit.data.AppSettings
import com.example.pullit.data.local.AppDatabase
import com.example.pullit.data.local.RecipeDao
import com.example.pullit.data.model.Recipe
import com.example.pullit.data.sync.AppSyncScheduler
import com.example.pullit.data.sync.markDirty
import com.example.pullit.service.ApiError
import com.example.pullit.service.OcrService
import com.example.pullit.service.RecipeGenerationService
import com.example.pullit.service.TextParserService
import com.example.pullit.service.userMessage
import com.example.pullit.ui.ChineseStrings
import com.example.pullit.ui.EnglishStrings
import com.example.pullit.ui.TraditionalChineseStrings
import com.example.pullit.util.AppLanguage
import java.io.File
import java.net.SocketTimeoutException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * Imports a recipe from a link, pasted text or photos through the backend, saves it and queues its
 * push. Each import is a background task of [BackgroundGenerationState] (at most two at once); its
 * result is [generatedRecipe], or a message in [error] (the quota's own when the week's imports are
 * used up).
 */
class ImportViewModel(app: Application) : AndroidViewModel(app) {
    val recipeDao: RecipeDao = AppDatabase.getInstance(app).recipeDao()
    val json: Json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    var importMethod: ImportMethod by mutableStateOf(ImportMethod.LINK)
    var inputText: String by mutableStateOf("")

    val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()
    private val _quotaExceeded = MutableStateFlow(false)
    /** True when [error] is the weekly quota's limit message. */
    val quotaExceeded: StateFlow<Boolean> = _quotaExceeded.asStateFlow()
    val _generatedRecipe = MutableStateFlow<Recipe?>(null)
    val generatedRecipe: StateFlow<Recipe?> = _generatedRecipe.asStateFlow()
    private val _importSuccessUrl = MutableSharedFlow<String>(extraBufferCapacity = 8)
    /** The link of each link import that was saved. */
    val importSuccessUrl: SharedFlow<String> = _importSuccessUrl.asSharedFlow()
    val isGenerating: Flow<Boolean> = BackgroundGenerationState.isGenerating

    fun importFromLink() {
        val url = inputText.trim()
        viewModelScope.launch { startBackgroundImport(url, AppLanguage.resolved.startsWith("zh")) }
    }

    fun importFromText(text: String) {
        viewModelScope.launch { ImportFromTextTask(text, this@ImportViewModel).run() }
    }

    fun importFromImages(images: List<ByteArray>) {
        viewModelScope.launch { ImportFromImagesTask(images, this@ImportViewModel).run() }
    }

    /** Imports the recipe at [url]; [zh] asks for it in Chinese. A blank link starts nothing. */
    suspend fun startBackgroundImport(url: String, zh: Boolean) {
        if (url.isBlank() || !BackgroundGenerationState.canStartNew) return
        val generationId = BackgroundGenerationState.start()
        _error.value = null
        try {
            val recipe = RecipeGenerationService.parseRecipeFromUrl(url, if (zh) "zh" else "en")
            save(generationId, recipe.copy(sourceUrl = recipe.sourceUrl ?: url).markDirty())
            _importSuccessUrl.tryEmit(url)
        } catch (e: Exception) {
            setError(e, "Import failed")
            BackgroundGenerationState.fail(generationId, _error.value ?: "Import failed")
        }
    }

    /** One photo: read, parsed and saved with the photo kept as its original image. */
    suspend fun importFromImage(bytes: ByteArray) {
        if (!BackgroundGenerationState.canStartNew) return
        val generationId = BackgroundGenerationState.start()
        _error.value = null
        try {
            val recipe = TextParserService.convertToRecipe(OcrService.extractRecipe(listOf(bytes)))
            val paths = persistOriginalImages(recipe.id, listOf(bytes))
            save(generationId, recipe.withLocalImageImportSource().withOriginalImportImages(paths, json).markDirty())
        } catch (e: Exception) {
            setError(e, "Image import failed")
            BackgroundGenerationState.fail(generationId, _error.value ?: "Image import failed")
        }
    }

    private suspend fun save(generationId: String, recipe: Recipe) {
        recipeDao.upsert(recipe)
        _generatedRecipe.value = recipe
        AppSyncScheduler.enqueuePush()
        BackgroundGenerationState.complete(
            generationId,
            recipe,
            AppSettings.getInstance(getApplication()).autoCookbookRecommend.value
        )
    }

    /** Writes the photos under the app's files and returns their paths, in order. */
    fun persistOriginalImages(recipeId: String, images: List<ByteArray>): List<String> {
        val dir = File(getApplication<Application>().filesDir, "import_images").apply { mkdirs() }
        return images.mapIndexed { index, bytes ->
            File(dir, "$recipeId-${index + 1}.jpg").apply { writeBytes(bytes) }.absolutePath
        }
    }

    /** Puts the message for [e] in [error]: the quota's limit message, a connection message, or the error's own text. */
    fun setError(e: Exception, fallback: String) {
        val texts = when (AppLanguage.resolved) {
            "zh" -> ChineseStrings
            "zh-Hant" -> TraditionalChineseStrings
            else -> EnglishStrings
        }.importErrors
        _quotaExceeded.value = e is ApiError.QuotaExceeded
        _error.value = when (e) {
            is ApiError.QuotaExceeded -> texts.limitMessage
            is ApiError.NetworkError -> if (e.cause is SocketTimeoutException) texts.timeoutMessage else texts.networkMessage
            is ApiError -> e.userMessage ?: fallback
            else -> e.message ?: fallback
        }
    }

    fun clearError() {
        _error.value = null
    }
}

const val LOCAL_IMAGE_SOURCE_URL = "local:image"

fun Recipe.withLocalImageImportSource(): Recipe {
    // Replaces any source URL the parser set.
    return copy(sourceUrl = LOCAL_IMAGE_SOURCE_URL)
}

fun Recipe.withOriginalImportImages(
    paths: List<String>,
    json: Json
): Recipe {
    // An empty list leaves every image field unchanged.
    if (paths.isEmpty()) return this
    // The JSON-encoded path list is stored in two fields; the first path becomes the cover image.
    val encoded = json.encodeToString(
        ListSerializer(String.serializer()),
        paths
    )
    // For ["a","b"], both list fields become ["a","b"] as JSON text and imageUrl becomes "a".
    return copy(
        galleryUrlsJson = encoded,
        imageUrl = paths.first(),
        originalImagePathsJson = encoded
    )
}
