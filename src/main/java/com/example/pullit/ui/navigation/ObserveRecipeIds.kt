/*
 * Suspends the caller while each recipe id from the dispatcher opens its recipe detail screen.
 */
package com.example.pullit.ui.navigation

import androidx.navigation.NavHostController
import com.example.pullit.service.PublicImportDispatcher

suspend fun observeRecipeIds(navController: NavHostController) {
    PublicImportDispatcher.pendingRecipeId.collect(
        RecipeIdCollector(navController)
    )
}
