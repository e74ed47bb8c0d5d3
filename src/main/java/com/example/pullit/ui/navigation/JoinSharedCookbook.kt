package com.example.pullit.ui.navigation

import com.example.pullit.service.PublicImportDispatcher
import com.example.pullit.service.SharedCookbookService

/**
 * Failures are swallowed, so the caller cannot tell a failed join from a successful one.
 */
suspend fun joinSharedCookbook(sharedCode: String) {
    try {
        val response = SharedCookbookService.join(sharedCode)
        PublicImportDispatcher.emitCookbook(response.cookbookId)
    } catch (_: Throwable) {
        // Ignore join failures
    }
}
