package com.example.pullit.viewmodel

import com.example.pullit.data.model.CookingLog

/**
 * 料理実行ログを保存する。
 */
suspend fun saveCookingLogAction(viewModel: RecipeDetailViewModel, log: CookingLog) {
    // Saved as given: not marked dirty, and no sync push is enqueued.
    viewModel.cookingLogDao.upsert(log)
}
