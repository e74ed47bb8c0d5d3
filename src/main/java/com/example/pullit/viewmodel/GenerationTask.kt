package com.example.pullit.viewmodel

import java.util.UUID

/**
 * One import running in the background, as [BackgroundGenerationState] tracks it. A completed task
 * carries the saved recipe's id and title; a failed one its message.
 */
data class GenerationTask(
    val id: String = UUID.randomUUID().toString(),
    val startedAt: Long = System.currentTimeMillis(),
    val recipeId: String? = null,
    val recipeTitle: String? = null,
    val recommendCookbook: Boolean = false,
    val errorMessage: String? = null,
    val isCompleted: Boolean = false,
) {
    val isError: Boolean get() = errorMessage != null
}
