/*
 * Runs on each emitted recipe list: it rereads the current search query and schedules an
 * ingredient search when the query parses as an ingredient query.
 */
package com.example.pullit.viewmodel

import com.example.pullit.data.model.Recipe

import kotlinx.coroutines.flow.FlowCollector

internal class SearchCollector(private val viewModel: RecipeListViewModel) :
    FlowCollector<List<Recipe>> {
    /**
     * The emitted list itself is never read; each emission only acts as a trigger.
     */
    override suspend fun emit(recipes: List<Recipe>) {
        // Trigger ingredient match loading only if query looks like ingredient search
        val query = viewModel._searchQuery.value
        when (parseRecipeLibrarySearchQuery(query)) {
            is RecipeLibrarySearchQuery.Ingredients -> {
                viewModel.scheduleIngredientSearch()
            }

            is RecipeLibrarySearchQuery.Keyword -> Unit
        }
    }
}
