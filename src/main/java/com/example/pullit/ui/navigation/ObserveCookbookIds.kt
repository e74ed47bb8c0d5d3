package com.example.pullit.ui.navigation

import androidx.navigation.NavHostController
import com.example.pullit.service.PublicImportDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Suspends the caller while pending cookbook ids are collected and navigated to. An id may be
 * emitted on any thread (a queued invite is joined wherever the queued import is handed on); the
 * navigation runs on the main thread.
 */
suspend fun observeCookbookIds(navController: NavHostController) {
    withContext(Dispatchers.Main) {
        PublicImportDispatcher.pendingCookbookId.collect(
            CookbookIdCollector(navController)
        )
    }
}
