/*
 * State changes only through these methods; store and clear both close open details, and
 * openDetails accepts any recipe, not only drawn ones.
 */
package com.example.pullit.ui.recipes

import com.example.pullit.data.model.Recipe

/**
 * The current roulette draw results and the recipe whose details are open.
 */
internal class RouletteDrawSession {
    var selections: List<RouletteDrawSelection> = emptyList(); private set
    var selectedRecipe: Recipe? = null; private set

    fun store(selections: List<RouletteDrawSelection>) {
        this.selections = selections
        // Drop details left open from an earlier draw.
        selectedRecipe = null
    }

    fun openDetails(recipe: Recipe) {
        selectedRecipe = recipe
    }

    fun closeDetails() {
        selectedRecipe = null
    }

    fun clear() {
        selections = emptyList()
        selectedRecipe = null
    }
}
