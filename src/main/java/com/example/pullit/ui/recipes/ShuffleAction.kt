/*
 * Packs everything shuffle needs into a no-argument function object, so a click handler can start
 * a shuffle by calling it. The list, session, animatable and state holders are fixed at
 * construction, and invoke forwards them as they are.
 */
package com.example.pullit.ui.recipes

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import com.example.pullit.data.model.Recipe
import kotlinx.coroutines.CoroutineScope

internal class ShuffleAction(
    private val filteredRecipes: List<Recipe>,
    private val drawSession: RouletteDrawSession,
    private val scrollPosition: Animatable<Float, AnimationVector1D>,
    private val slotCount: Int,
    private val scope: CoroutineScope,
    private val isShuffling: MutableState<Boolean>,
    private val drawGroups: MutableState<List<RouletteDrawGroup>>,
    private val hasResult: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Uses the list captured at construction, so a new filter result needs a new ShuffleAction.
     */
    override fun invoke() {
        shuffle(
            currentRecipes = filteredRecipes,
            drawSession = drawSession,
            scrollPosition = scrollPosition,
            slotCount = slotCount,
            scope = scope,
            isShuffling = isShuffling,
            drawGroups = drawGroups,
            hasResult = hasResult,
        )
    }
}
