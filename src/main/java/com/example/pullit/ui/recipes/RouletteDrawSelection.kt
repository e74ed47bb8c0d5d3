/*
 * Pairs a drawn recipe with the id of its draw group.
 */
package com.example.pullit.ui.recipes

import com.example.pullit.data.model.Recipe

data class RouletteDrawSelection(
    val groupId: String,
    val recipe: Recipe,
)
