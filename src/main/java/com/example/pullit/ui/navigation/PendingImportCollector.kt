/*
 * Routes each pending share by its kind: links and text start an import at once, image paths are
 * read into bytes and imported, shared cookbook codes are joined, and public cookbook links only
 * prefill the link field. All results go to the view model, and a failed join shows a short toast.
 */
package com.example.pullit.ui.navigation

import android.app.Application
import android.widget.Toast
import com.example.pullit.data.share.PendingImport
import com.example.pullit.service.ImportDispatcher
import com.example.pullit.service.SharedCookbookService
import com.example.pullit.util.AppLanguage
import com.example.pullit.viewmodel.ImportMethod
import com.example.pullit.viewmodel.ImportViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import java.io.File

class PendingImportCollector(
    private val importViewModel: ImportViewModel,
    private val scope: CoroutineScope,
) : FlowCollector<PendingImport> {
    override suspend fun emit(value: PendingImport) {
        val pending = value
            // Every kind except PUBLIC_COOKBOOK consumes the import replay.
            if (pending.kind != PendingImport.Kind.PUBLIC_COOKBOOK) {
                ImportDispatcher.clearReplay()
            }
            when (pending.kind) {
                PendingImport.Kind.URL -> {
                    importViewModel.importMethod = ImportMethod.LINK
                    importViewModel.inputText = pending.payload
                    importViewModel.importFromLink()
                }
                PendingImport.Kind.TEXT -> {
                    importViewModel.importMethod = ImportMethod.TEXT
                    // The text payload is both shown in the input field and passed directly to the
                    // text import.
                    importViewModel.inputText = pending.payload
                    importViewModel.importFromText(pending.payload)
                }
                PendingImport.Kind.IMAGE -> {
                    importViewModel.importMethod = ImportMethod.IMAGE
                    // The payload is a comma-separated path list; for example "a.jpg,,b.jpg"
                    // splits into three entries, and dropping the blank one leaves two paths.
                    val paths = pending.payload
                        .split(",")
                        .filter { it.isNotBlank() }
                    // A file that cannot be read is skipped rather than failing the whole import,
                    // so the byte list may be shorter than the path list.
                    val bytes = paths.mapNotNull { path ->
                        runCatching { File(path).readBytes() }.getOrNull()
                    }
                    // When no file could be read, nothing is imported, and the method stays set to
                    // IMAGE.
                    if (bytes.isNotEmpty()) {
                        importViewModel.importFromImages(bytes)
                    }
                }
                PendingImport.Kind.SHARED_COOKBOOK -> {
                    // The joined cookbook's id goes to the cookbook id flow, which opens that
                    // cookbook; a failed join is told to the user.
                    if (!joinSharedCookbook(pending.payload)) {
                        // The message lookup gets true when the resolved app language starts with
                        // "zh", and false otherwise.
                        Toast.makeText(
                            importViewModel.getApplication<Application>(),
                            SharedCookbookService.joinFailedMessage(AppLanguage.resolved.startsWith("zh")),
                            Toast.LENGTH_SHORT,
                        ).show()
                    }
                }
                PendingImport.Kind.PUBLIC_COOKBOOK -> {
                    importViewModel.importMethod = ImportMethod.LINK
                    importViewModel.inputText = pending.payload
                    // Do not auto-import public cookbook links.
                }
            }
    }
}
