package com.example.pullit.viewmodel

import com.example.pullit.data.model.Recipe
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * The imports running in the background, app-wide. At most [MAX_CONCURRENT] run at once: an import
 * starts only while [canStartNew], and PendingImportResumer waits on [activeTasks].
 */
object BackgroundGenerationState {
    const val MAX_CONCURRENT = 2

    private val _tasks = MutableStateFlow<List<GenerationTask>>(emptyList())
    val tasks: StateFlow<List<GenerationTask>> = _tasks.asStateFlow()

    /** True while any task is neither completed nor failed. */
    val isGenerating: Flow<Boolean> = ActiveGenerationFlow(tasks)

    val activeTasks: List<GenerationTask>
        get() = _tasks.value.filter { !it.isCompleted && !it.isError }

    val canStartNew: Boolean
        get() = activeTasks.size < MAX_CONCURRENT

    /** Adds a running task and returns its id. */
    fun start(): String {
        val task = GenerationTask()
        _tasks.update { it + task }
        return task.id
    }

    fun complete(id: String, recipe: Recipe, autoCookbookRecommend: Boolean) {
        _tasks.update { list ->
            list.map {
                if (it.id != id) it
                else it.copy(isCompleted = true, recipeId = recipe.id, recipeTitle = recipe.title, recommendCookbook = autoCookbookRecommend)
            }
        }
    }

    fun fail(id: String, message: String) {
        _tasks.update { list -> list.map { if (it.id == id) it.copy(errorMessage = message) else it } }
    }
}
