/*
 * Opens the recipe detail screen for each emitted recipe id, clearing the dispatcher's replay
 * before navigating.
 */
package com.example.pullit.ui.navigation

import androidx.navigation.NavHostController
import com.example.pullit.service.PublicImportDispatcher
import kotlinx.coroutines.flow.FlowCollector

class RecipeIdCollector(
    private val navController: NavHostController,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Consume the replayed id before opening the recipe.
        PublicImportDispatcher.clearReplay()
        // Each emission makes one navigate call, even for a repeated id.
        navController.navigate(Screen.RecipeDetail.createRoute(value))
    }
}
