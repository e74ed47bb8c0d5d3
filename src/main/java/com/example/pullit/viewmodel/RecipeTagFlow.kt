package com.example.pullit.viewmodel

import com.example.pullit.data.model.Recipe

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each list of recipes to the distinct label values found in their labels,
// sorted by frequency (most common first), ties by value.
internal class RecipeTagFlow(
    private val upstream: Flow<List<Recipe>>,
    private val model: RecipeListViewModel
) : Flow<List<String>> {
    /**
     * Each collect starts a new upstream collection, and every upstream list yields one emitted
     * tag list.
     */
    override suspend fun collect(collector: FlowCollector<List<String>>) {
        upstream.collect(
            RecipeTagCountCollector(
                collector = collector,
                model = model
            )
        )
    }
}
