/*
 * Turns each recipe list from upstream into one list of tag strings, ordered by how many label
 * values name them, and emits it downstream. Labels are decoded with the view model's json
 * instance.
 */
package com.example.pullit.viewmodel

import com.example.pullit.data.model.Recipe
import com.example.pullit.data.model.RecipeLabels

import kotlinx.coroutines.flow.FlowCollector

internal class RecipeTagCountCollector(
    private val collector: FlowCollector<List<String>>,
    private val model: RecipeListViewModel
) : FlowCollector<List<Recipe>> {
    override suspend fun emit(recipes: List<Recipe>) {
        val counts = mutableMapOf<String, Int>()
        for (recipe in recipes) {
            // Recipes with null labelsJson add nothing to the counts.
            val json = recipe.labelsJson ?: continue
            // Recipes whose labels fail to decode are skipped
            val labels = runCatching {
                model.json.decodeFromString<RecipeLabels>(json)
            }.getOrNull() ?: continue
            for (tag in labels.getAllValues()) {
                counts[tag] = (counts[tag] ?: 0) + 1
            }
        }
        // Counts {b=2, a=2, c=3} emit [c, a, b]. An empty or tagless recipe list emits an empty
        // list.
        collector.emit(
            counts.entries
                .sortedWith(
                    compareByDescending<Map.Entry<String, Int>> { entry -> entry.value }
                        .thenBy { entry -> entry.key }
                )
                .map { entry -> entry.key }
        )
    }
}
