package com.example.pullit.viewmodel

import com.example.pullit.data.model.Recipe
import com.example.pullit.data.sync.AppSyncScheduler
import com.example.pullit.data.sync.markDirty
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * レシピを更新する。IO スレッドで保存し、UI 側の `_recipe` に反映する。
 */
suspend fun updateRecipeAction(viewModel: RecipeDetailViewModel, recipe: Recipe) {
    // 変更済みとして印を付けて保存し、同期スケジューラに送信を依頼する
    val updated = recipe.markDirty()
    withContext(Dispatchers.IO) {
        viewModel.recipeDao.upsert(updated)
    }
    // Reached only if upsert succeeds; a failure skips this and the push.
    viewModel._recipe.value = updated
    // Pushed after the dirty row is stored.
    AppSyncScheduler.enqueuePush()
}
