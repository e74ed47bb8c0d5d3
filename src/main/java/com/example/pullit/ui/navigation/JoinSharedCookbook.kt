package com.example.pullit.ui.navigation

import com.example.pullit.service.PublicImportDispatcher
import com.example.pullit.service.SharedCookbookService
import kotlinx.coroutines.CancellationException

/**
 * Returns whether the join succeeded; a failure is not thrown, and a cancellation is passed on.
 */
suspend fun joinSharedCookbook(sharedCode: String): Boolean {
    try {
        val response = SharedCookbookService.join(sharedCode)
        PublicImportDispatcher.emitCookbook(response.cookbookId)
        return true
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        return false
    }
}
