/*
 * Joins a shared cookbook from the raw input text and shows progress through the flag and message.
 * On success it announces the joined cookbook id through the dispatcher and dismisses.
 */
package com.example.pullit.ui.import_recipe

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.pullit.service.PublicImportDispatcher
import com.example.pullit.service.SharedCookbookService

internal suspend fun joinSharedCookbook(
    zh: Boolean,
    isJoiningSharedCookbook: MutableState<Boolean>,
    sharedCookbookMessage: MutableState<String?>,
    inputText: State<String>,
    onDismiss: () -> Unit,
) {
    isJoiningSharedCookbook.value = true
    sharedCookbookMessage.value = if (zh) "正在加入共享食谱书..." else "Joining shared cookbook..."

    try {
        val response = SharedCookbookService.join(inputText.value)
        PublicImportDispatcher.emitCookbook(response.cookbookId)
        onDismiss()
    } catch (error: Throwable) {
        sharedCookbookMessage.value = SharedCookbookService.joinFailedMessage(zh)
    } finally {
        isJoiningSharedCookbook.value = false
    }
}
