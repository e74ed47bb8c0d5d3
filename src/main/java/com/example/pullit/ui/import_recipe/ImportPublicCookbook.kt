/*
 * Runs one step of a two-step public cookbook import, and which step depends on whether a preview
 * is already held. The first call turns the input text into a preview, and a later call imports
 * the chosen recipes. Both steps share the loading flag and message state.
 */
package com.example.pullit.ui.import_recipe

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.pullit.service.PublicCookbookPreviewDTO
import com.example.pullit.service.PublicCookbookService
import com.example.pullit.service.PublicImportDispatcher

internal suspend fun importPublicCookbook(
    zh: Boolean,
    publicCookbookPreview: MutableState<PublicCookbookPreviewDTO?>,
    selectedPublicRecipeIds: MutableState<Set<String>>,
    isLoadingPublicCookbook: MutableState<Boolean>,
    publicCookbookMessage: MutableState<String?>,
    inputText: State<String>,
    onDismiss: () -> Unit,
) {
    val preview = publicCookbookPreview.value

    // A null preview means nothing has loaded yet, so this call only loads and then returns; the
    // import runs on the next call.
    if (preview == null) {
        isLoadingPublicCookbook.value = true
        publicCookbookMessage.value = if (zh) "正在读取食谱书..." else "Loading cookbook..."

        // An import code found in the text takes priority. Otherwise the public slug is used, and
        // a missing slug throws at !!, which lands in the failure branch.
        val result = runCatching {
            val importCode = PublicCookbookService.extractImportCode(inputText.value)
            importCode?.let { PublicCookbookService.previewCode(it) }
                ?: PublicCookbookService.previewSlug(
                    PublicCookbookService.extractPublicCookbookSlug(inputText.value)!!
                )
        }

        result.onSuccess { loadedPreview ->
            publicCookbookPreview.value = loadedPreview
            // The selection starts from the preview's default set, so a user who changes nothing
            // imports those recipes.
            selectedPublicRecipeIds.value = loadedPreview.defaultSelectedRecipeIdsForImport
            publicCookbookMessage.value = null
        }.onFailure {
            publicCookbookMessage.value = if (zh) "无法读取食谱书" else "Couldn't load cookbook"
        }

        isLoadingPublicCookbook.value = false
        return
    }

    // An empty selection still passes when the preview has an imported copy, and in that case an
    // empty id list is sent.
    val shouldImport = selectedPublicRecipeIds.value.isNotEmpty() || preview.hasImportedCopy
    if (!shouldImport) {
        publicCookbookMessage.value = if (zh) "请至少选择一道食谱" else "Select at least one recipe"
        return
    }

    isLoadingPublicCookbook.value = true

    runCatching {
        PublicCookbookService.importCookbook(
            importCode = preview.importCode,
            selectedRecipeIds = selectedPublicRecipeIds.value.toList(),
        )
    }.onSuccess { response ->
        PublicImportDispatcher.emitCookbook(response.cookbookId)
        onDismiss()
    }.onFailure {
        publicCookbookMessage.value = if (zh) "导入食谱书失败" else "Failed to import cookbook"
    }

    isLoadingPublicCookbook.value = false
}
