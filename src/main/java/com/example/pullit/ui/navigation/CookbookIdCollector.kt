/*
 * Opens the cookbook detail screen for each emitted cookbook id, clearing the dispatcher's
 * cookbook replay first.
 */
package com.example.pullit.ui.navigation

import androidx.navigation.NavHostController
import com.example.pullit.service.PublicImportDispatcher
import kotlinx.coroutines.flow.FlowCollector

class CookbookIdCollector(private val navController: NavHostController) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Consume the replayed cookbook id before opening the cookbook.
        PublicImportDispatcher.clearCookbookReplay()
        // Each emission makes one navigate call, even for a repeated id.
        navController.navigate(Screen.CookbookDetail.createRoute(value))
    }
}
