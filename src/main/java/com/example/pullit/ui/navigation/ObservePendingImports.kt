/*
 * Suspends the caller while each pending import from the dispatcher is handed to a collector that
 * starts it.
 */
package com.example.pullit.ui.navigation

import com.example.pullit.service.ImportDispatcher
import com.example.pullit.viewmodel.ImportViewModel
import kotlinx.coroutines.CoroutineScope

suspend fun observePendingImports(importViewModel: ImportViewModel, scope: CoroutineScope) {
    ImportDispatcher.pending.collect(
        PendingImportCollector(importViewModel, scope)
    )
}
