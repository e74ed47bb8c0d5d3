/*
 * Holds one recipe's state for its screens as StateFlows and runs each action on viewModelScope,
 * handing the database work to package helpers that receive this view model and use its internal
 * DAOs and json. load must run first: it sets recipeId, which drives cookingLogs, and fills
 * _recipe, which toggleFavorite, delete, addToCookbook and regenerate read, doing nothing while it
 * is null. Changes meant for upload are marked dirty and followed by AppSyncScheduler.enqueuePush.
 * regenerate reports its progress and failure through regenerating and regenerateFailed.
 */
package com.example.pullit.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.pullit.PullitApp
import com.example.pullit.data.local.AppDatabase
import com.example.pullit.data.model.Cookbook
import com.example.pullit.data.model.CookingLog
import com.example.pullit.data.model.Recipe
import com.example.pullit.data.sync.AppSyncScheduler
import com.example.pullit.data.sync.markDirty
import com.example.pullit.service.RecipeGenerationService
import com.example.pullit.util.AppLanguage
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/**
 * One recipe: its detail, edit and cooking screens. The work itself is in the helpers of this
 * package (loadRecipeById, updateRecipeAction, deleteRecipeWork, ...), which take this view model.
 */
class RecipeDetailViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * The DAOs and json below are internal so the package helpers that take this view model can
     * reach them.
     */
    private val db = AppDatabase.getInstance(app)
    internal val recipeDao = db.recipeDao()
    internal val cookbookDao = db.cookbookDao()
    internal val mealPlanDao = db.mealPlanDao()
    internal val cookingLogDao = db.cookingLogDao()
    /**
     * ignoreUnknownKeys makes decoding skip object keys the target type does not declare.
     */
    internal val json = Json { ignoreUnknownKeys = true }

    /**
     * Internal so the helpers can reach it; null before load finishes, after delete, or when
     * loadRecipeById found nothing.
     */
    internal val _recipe = MutableStateFlow<Recipe?>(null)
    val recipe: StateFlow<Recipe?> = _recipe.asStateFlow()

    private val _loaded = MutableStateFlow(false)
    /** True once a load has finished, so a missing recipe can be told from one still loading. */
    val loaded: StateFlow<Boolean> = _loaded.asStateFlow()

    /**
     * Set once per load from mealPlanExistsCheck; no other action here refreshes it.
     */
    private val _inMealPlan = MutableStateFlow(false)
    val inMealPlan: StateFlow<Boolean> = _inMealPlan.asStateFlow()

    private val _regenerating = MutableStateFlow(false)
    val regenerating: StateFlow<Boolean> = _regenerating.asStateFlow()

    /**
     * Cleared when a regenerate starts and set only by its catch, so it describes the latest
     * attempt.
     */
    private val _regenerateFailed = MutableStateFlow(false)
    val regenerateFailed: StateFlow<Boolean> = _regenerateFailed.asStateFlow()

    /**
     * Feeds cookingLogs; load sets it before launching, so the logs switch to the new id at once.
     */
    private val recipeId = MutableStateFlow<String?>(null)

    /**
     * WhileSubscribed(5_000) keeps the DAO flow collected for 5 s after the last collector leaves;
     * the value is an empty list until the first emission.
     */
    val cookbooks: StateFlow<List<Cookbook>> = cookbookDao.getAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * flatMapLatest cancels the previous id's log flow whenever load sets a new id; before load,
     * the id passed is null.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val cookingLogs: StateFlow<List<CookingLog>> = recipeId
        .flatMapLatest { id -> flow { emitCookingLogsForRecipe(this@RecipeDetailViewModel, this, id) } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Inside the coroutine, loaded is set last, so an observer that sees true also sees the recipe
     * and inMealPlan of this load.
     */
    fun load(id: String) {
        recipeId.value = id
        viewModelScope.launch {
            _recipe.value = loadRecipeById(this@RecipeDetailViewModel, id)
            _inMealPlan.value = mealPlanExistsCheck(this@RecipeDetailViewModel, id)
            _loaded.value = true
        }
    }

    /**
     * The screen's state flips before the database write, so the toggle shows at once; the push is
     * enqueued only after the write, when the dirty row is stored.
     */
    fun toggleFavorite() {
        val current = _recipe.value ?: return
        // Marked for sync as the list marks it, so the next pull does not bring the old value back.
        val updated = current.copy(favorited = !current.favorited).markDirty()
        _recipe.value = updated
        viewModelScope.launch {
            toggleFavoriteUpdate(this@RecipeDetailViewModel, updated)
            AppSyncScheduler.enqueuePush()
        }
    }

    /**
     * onDone runs only after updateRecipeAction returns; _recipe is not changed here.
     */
    fun update(recipe: Recipe, onDone: () -> Unit = {}) {
        viewModelScope.launch {
            updateRecipeAction(this@RecipeDetailViewModel, recipe)
            onDone()
        }
    }

    /** Removes the recipe from its cookbooks and the meal plan, deletes it, and tells the sync. */
    fun delete(onDone: () -> Unit = {}) {
        // The recipe is captured before launching; _recipe is cleared only after the deletion and
        // the sync calls, and onDone runs last.
        val current = _recipe.value ?: return
        viewModelScope.launch {
            deleteRecipeWork(this@RecipeDetailViewModel, current)
            AppSyncScheduler.deleteRecipe(current.id)
            // The cookbooks deleteRecipeWork rewrote are dirty and go up with this push.
            AppSyncScheduler.enqueuePush()
            _recipe.value = null
            onDone()
        }
    }

    fun addToCookbook(cookbook: Cookbook) {
        val current = _recipe.value ?: return
        viewModelScope.launch {
            // A shared cookbook of another user that this user joined changes through the sync engine.
            val me = runCatching { PullitApp.get().authManager.currentUserId }.getOrNull()
            if (cookbook.ownerUserId != null && cookbook.ownerUserId != me) {
                AppSyncScheduler.addRecipeToJoinedSharedCookbookNow(current.id, cookbook.id)
                return@launch
            }
            // A null or unreadable recipeIdsJson counts as an empty list, so the write stores this
            // recipe alone; ["a"] with recipe "b" becomes ["a","b"].
            val ids = cookbook.recipeIdsJson
                ?.let { runCatching { json.decodeFromString<List<String>>(it) }.getOrNull() }
                .orEmpty()
            // A recipe already in the list causes neither a write nor a push.
            if (current.id in ids) return@launch
            cookbookDao.upsert(cookbook.copy(recipeIdsJson = json.encodeToString(ids + current.id)).markDirty())
            AppSyncScheduler.enqueuePush()
        }
    }

    /**
     * The copy is stamped with needsSync and the current time before saving, so the push that
     * follows uploads it.
     */
    fun saveCookingLog(log: CookingLog) {
        viewModelScope.launch {
            saveCookingLogAction(this@RecipeDetailViewModel, log.copy(needsSync = true, updatedAt = System.currentTimeMillis()))
            AppSyncScheduler.enqueuePush()
        }
    }

    /**
     * No push is enqueued here, unlike saveCookingLog.
     */
    fun deleteCookingLog(log: CookingLog) {
        viewModelScope.launch { deleteCookingLogTask(this@RecipeDetailViewModel, log) }
    }

    /**
     * Parses the recipe again from what it was imported from, its original text or else its web
     * link, and keeps this recipe's identity, images and places.
     */
    fun regenerate() {
        val current = _recipe.value ?: return
        val text = current.originalText?.takeIf { it.isNotBlank() }
        val link = current.sourceUrl?.takeIf { it.startsWith("http://") || it.startsWith("https://") }
        if ((text == null && link == null) || _regenerating.value) return
        // Both flags are set before launching, on the caller's thread, so a second call made
        // during the parse returns at the guard.
        _regenerating.value = true
        _regenerateFailed.value = false
        viewModelScope.launch {
            try {
                // link!! holds because the guard returned when both text and link were null.
                val parsed = if (text != null) RecipeGenerationService.parseRecipeFromText(text)
                else RecipeGenerationService.parseRecipeFromUrl(link!!, AppLanguage.resolved)
                // The copy keeps the current id and every field not listed; parsed values replace
                // the listed ones even when null, except labels, which fall back to the current
                // ones.
                val merged = current.copy(
                    title = parsed.title,
                    desc = parsed.desc,
                    cookTime = parsed.cookTime,
                    calories = parsed.calories,
                    servings = parsed.servings,
                    nutritionJson = parsed.nutritionJson,
                    ingredientsJson = parsed.ingredientsJson,
                    stepsJson = parsed.stepsJson,
                    labelsJson = parsed.labelsJson ?: current.labelsJson,
                ).markDirty()
                // Stored before _recipe changes, so the screen never shows a parse that failed to
                // save; a throw anywhere leaves the recipe as it was.
                upsertRegeneratedRecipe(this@RecipeDetailViewModel, merged)
                _recipe.value = merged
                AppSyncScheduler.enqueuePush()
            } catch (e: Exception) {
                _regenerateFailed.value = true
                System.err.println("[RecipeDetailViewModel] regenerate failed: ${e.message}")
            } finally {
                // Runs after success, failure or cancellation, so the guard in regenerate opens
                // again.
                _regenerating.value = false
            }
        }
    }
}
