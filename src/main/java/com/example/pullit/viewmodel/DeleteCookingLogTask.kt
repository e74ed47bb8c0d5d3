package com.example.pullit.viewmodel

import com.example.pullit.data.model.CookingLog
import com.example.pullit.data.sync.AppSyncScheduler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun deleteCookingLogTask(viewModel: RecipeDetailViewModel, log: CookingLog) {
    // The DAO delete runs on the IO dispatcher, and this suspends until it finishes.
    withContext(Dispatchers.IO) {
        deleteCookingLogFromDao(viewModel, log)
    }
    // Sync scheduling runs back on the caller's context, after the local delete
    AppSyncScheduler.deleteCookingLog(log.id)
}
