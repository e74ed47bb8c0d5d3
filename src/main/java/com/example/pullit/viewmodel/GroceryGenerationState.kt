/*
 * Holds one shared flag that says whether a grocery list is being generated; callers change it
 * with setGenerating and observe the read-only isGenerating flow.
 */
package com.example.pullit.viewmodel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Global state for grocery list generation
 */
object GroceryGenerationState {
    private val _isGenerating = MutableStateFlow(false)
    val isGenerating: StateFlow<Boolean> = _isGenerating.asStateFlow()

    fun setGenerating(value: Boolean) {
        _isGenerating.value = value
    }
}
