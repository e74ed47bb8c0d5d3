/*
 * Watches for the app resuming, checks the clipboard and shows an import prompt; the import and
 * cancel buttons then act on that prompt. The observer writes the trimmed clipboard text into
 * clipboardUrlPrompt when it looks like a web link or a cookbook code or slug. ImportLinkButton
 * and CancelClipboardButton both pass that text to appSettings.setLastHandledClipboard and set the
 * prompt back to null. Import then sends the text to one of three places: a public cookbook import
 * through ImportDispatcher, a shared cookbook join, or the link import in ImportViewModel.
 */
package com.example.pullit.ui.navigation

import android.util.Patterns
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ClipboardManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.example.pullit.data.AppSettings
import com.example.pullit.data.share.PendingImport
import com.example.pullit.service.ImportDispatcher
import com.example.pullit.service.PublicCookbookService
import com.example.pullit.service.SharedCookbookService
import com.example.pullit.ui.AppStrings
import com.example.pullit.viewmodel.ImportMethod
import com.example.pullit.viewmodel.ImportViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun clipboardAutoDetectEnabled(autoDetectClipboard: State<Boolean>): Boolean = autoDetectClipboard.value

private fun clipboardUrlPromptText(clipboardUrlPrompt: MutableState<String?>): String? = clipboardUrlPrompt.value

private fun setClipboardUrlPrompt(clipboardUrlPrompt: MutableState<String?>, value: String?) {
    clipboardUrlPrompt.value = value
}

private fun lastHandledClipboardText(lastHandledClipboard: State<String>): String = lastHandledClipboard.value

// On resume, offers to import clipboard text that looks like a link or a cookbook code.
fun DisposableEffectScope.clipboardObserverEffect(
    lifecycleOwner: LifecycleOwner,
    clipboardManager: ClipboardManager,
    autoDetectClipboard: State<Boolean>,
    lastHandledClipboard: State<String>,
    clipboardUrlPrompt: MutableState<String?>
): DisposableEffectResult {
    // Only ON_RESUME events do anything, and only while auto-detect is on, so the clipboard is
    // read only after the user comes back to the screen.
    val observer = LifecycleEventObserver { _, event ->
        if (event != Lifecycle.Event.ON_RESUME) return@LifecycleEventObserver
        if (!clipboardAutoDetectEnabled(autoDetectClipboard)) return@LifecycleEventObserver
        // A missing clip or missing text becomes an empty string, which the blank check below
        // rejects.
        val text = clipboardManager.getText()?.text?.trim().orEmpty()
        // Text equal to lastHandledClipboard is skipped, so text recorded by either button is not
        // offered again.
        if (text.isBlank() || text == lastHandledClipboardText(lastHandledClipboard)) return@LifecycleEventObserver
        val sharedCookbookCode = SharedCookbookService.extractInviteCode(text)
        val publicCookbookCode = PublicCookbookService.extractImportCode(text)
        val publicCookbookSlug = PublicCookbookService.extractPublicCookbookSlug(text)
        // The explicit scheme checks accept any http or https text, while Patterns.WEB_URL also
        // accepts a bare domain such as example.com.
        val looksLikeUrl = text.startsWith("http://") ||
            text.startsWith("https://") ||
            Patterns.WEB_URL.matcher(text).matches()
        // Any one of the four signals is enough to show the prompt; otherwise the prompt is left
        // as it was.
        if (looksLikeUrl || sharedCookbookCode != null || publicCookbookCode != null || publicCookbookSlug != null) {
            setClipboardUrlPrompt(clipboardUrlPrompt, text)
        }
    }
    // Registered when the effect starts and removed in onDispose, so each effect lifetime keeps
    // exactly one observer.
    lifecycleOwner.lifecycle.addObserver(observer)
    return onDispose {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}

fun dismissClipboardPromptFor(
    appSettings: AppSettings,
    url: String,
    clipboardUrlPrompt: MutableState<String?>
) {
    // Records the text before hiding the prompt, so the resume check will not offer the same text
    // again.
    appSettings.setLastHandledClipboard(url)
    setClipboardUrlPrompt(clipboardUrlPrompt, null)
}

@Composable
fun PasteLinkLabel(S: AppStrings) { Text(S.pasteLink) }

@Composable
fun UrlText(url: String) { Text(url, maxLines = 3) }

@Composable
fun ImportLinkButton(
    appSettings: AppSettings,
    url: String,
    clipboardScope: CoroutineScope,
    importViewModel: ImportViewModel,
    clipboardUrlPrompt: MutableState<String?>,
    zh: Boolean,
    S: AppStrings
) {
    TextButton(
        onClick = remember(appSettings, url, clipboardScope, importViewModel) {
            {
                onImportClipboardLink(appSettings, url, clipboardScope, importViewModel, clipboardUrlPrompt)
            }
        }
    ) {
        ImportLinkLabel(url, zh, S)
    }
}

@Composable
fun RowScope.ImportLinkLabel(url: String, zh: Boolean, S: AppStrings) {
    // A shared invite code picks the join label (Chinese when zh is true); any other text shows
    // the generic import label.
    val sharedCode = SharedCookbookService.extractInviteCode(url)
    Text(
        if (sharedCode != null) {
            if (zh) "加入共享食谱书" else "Join shared cookbook"
        } else {
            S.importRecipe
        }
    )
}

@Composable
fun CancelClipboardButton(
    appSettings: AppSettings,
    url: String,
    clipboardUrlPrompt: MutableState<String?>,
    S: AppStrings
) {
    // The click lambda is kept across recompositions until appSettings or url changes.
    TextButton(
        onClick = remember(appSettings, url) {
            {
                dismissClipboardPromptFor(appSettings, url, clipboardUrlPrompt)
            }
        }
    ) {
        CancelLabel(S)
    }
}

@Composable
fun RowScope.CancelLabel(S: AppStrings) { Text(S.cancel) }

fun onImportClipboardLink(
    appSettings: AppSettings,
    url: String,
    clipboardScope: CoroutineScope,
    importViewModel: ImportViewModel,
    clipboardUrlPrompt: MutableState<String?>
) {
    // The text is recorded and the prompt hidden before dispatching, whichever branch is taken
    // below.
    appSettings.setLastHandledClipboard(url)
    setClipboardUrlPrompt(clipboardUrlPrompt, null)
    val sharedCode = SharedCookbookService.extractInviteCode(url)
    val publicCode = PublicCookbookService.extractImportCode(url)
    val publicCookbookSlug = PublicCookbookService.extractPublicCookbookSlug(url)
    // Public codes and slugs are checked before shared codes; with only a slug, the whole url
    // becomes the payload.
    if (publicCode != null || publicCookbookSlug != null) {
        ImportDispatcher.emit(
            PendingImport(
                kind = PendingImport.Kind.PUBLIC_COOKBOOK,
                payload = publicCode ?: url,
            )
        )
    } else if (sharedCode != null) {
        // Runs in clipboardScope, so this function returns before the join finishes.
        clipboardScope.launch { joinSharedCookbook(sharedCode) }
    } else {
        // The method and input are set first, so the view model holds them when importFromLink is
        // called.
        importViewModel.importMethod = ImportMethod.LINK
        importViewModel.inputText = url
        importViewModel.importFromLink()
    }
}
