package com.example.pullit.viewmodel

import com.example.pullit.data.model.CookingLog
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

/**
 * The body of the flatMapLatest block of cookingLogs.
 *
 * Emits an empty list when recipeId is null, else that recipe's cooking logs.
 */
suspend fun emitCookingLogsForRecipe(
    viewModel: RecipeDetailViewModel,
    collector: FlowCollector<List<CookingLog>>,
    recipeId: String?,
) {
    // A null id emits one empty list, then completes.
    val flow =
        if (recipeId == null) flowOf(emptyList())
        else viewModel.cookingLogDao.getForRecipe(recipeId)
    // Suspends here until flatMapLatest cancels it for a new id.
    collector.emitAll(flow)
}
