/*
 * Waits five seconds, then clears the pending undo cookbook.
 */
package com.example.pullit.viewmodel

import kotlinx.coroutines.delay

internal suspend fun RecipeListViewModel.clearUndoAfterDelay() {
    delay(5000)
    _undoCookbook.value = null
}
