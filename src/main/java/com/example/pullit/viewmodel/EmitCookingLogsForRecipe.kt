package com.example.pullit.viewmodel

import com.example.pullit.data.model.CookingLog
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

/**
 * cookingLogs の flatMapLatest ブロック本体。
 *
 * recipeId が null なら空リストを、そうでなければそのレシピの料理ログを送出する。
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
