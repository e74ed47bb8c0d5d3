package com.example.pullit.ui.navigation

import androidx.navigation.NavHostController
import com.example.pullit.service.PublicImportDispatcher

/**
 * Suspends the caller while pending cookbook ids are collected and navigated to.
 */
suspend fun observeCookbookIds(navController: NavHostController) {
    PublicImportDispatcher.pendingCookbookId.collect(
        CookbookIdCollector(navController)
    )
}
