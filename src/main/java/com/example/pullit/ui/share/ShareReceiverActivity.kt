package com.example.pullit.ui.share

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.Patterns
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.example.pullit.MainActivity
import com.example.pullit.data.share.PendingImport
import com.example.pullit.data.share.PendingImportStore
import com.example.pullit.service.PublicCookbookService
import com.example.pullit.service.SharedCookbookService
import kotlinx.coroutines.launch
import java.io.File

/**
 * Receives `ACTION_SEND` / `ACTION_SEND_MULTIPLE` intents with shared text,
 * links or images. Stashes the shared content in [PendingImportStore],
 * relaunches `MainActivity`, then finishes itself.
 *
 * Flow:
 *   1. Extract images, or else text (or a URL) from intent extras.
 *   2. Stash in PendingImportStore.
 *   3. Launch MainActivity with the pending import id.
 *   4. finish().
 */
class ShareReceiverActivity : ComponentActivity() {

    companion object {
        const val EXTRA_PENDING_IMPORT_ID = "com.example.pullit.extra.PENDING_IMPORT_ID"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Image shares (single or multiple) are copied into the cache first.
        val imagePaths = extractSharedImages(intent)
        val pending: PendingImport

        // Images take priority, so an image shared with a caption is imported as IMAGE and the
        // text is ignored.
        if (imagePaths.isNotEmpty()) {
            // Image import — store as PendingImport.Kind.IMAGE.
            pending = PendingImport(
                kind = PendingImport.Kind.IMAGE,
                payload = imagePaths.joinToString(","),
            )
        } else {
            val payload = extractPayload(intent)
            if (payload == null) {
                // Nothing useful to share — just bring up the app the normal way.
                relaunchMainAndFinish(null)
                return
            }

            val sharedInviteCode = SharedCookbookService.extractInviteCode(payload)
            val publicImportToken = PublicCookbookService.extractImportCode(payload)
            val publicCookbookSlug = PublicCookbookService.extractPublicCookbookSlug(payload)
            // Order matters: an invite code wins over public token or slug, and both win over the
            // URL and text checks.
            val kind = when {
                sharedInviteCode != null -> PendingImport.Kind.SHARED_COOKBOOK
                publicImportToken != null || publicCookbookSlug != null -> PendingImport.Kind.PUBLIC_COOKBOOK
                looksLikeUrl(payload) -> PendingImport.Kind.URL
                else -> PendingImport.Kind.TEXT
            }
            // When an import token is found, only the token is stored. A slug-only match keeps the
            // full payload.
            pending = PendingImport(
                kind = kind,
                payload = publicImportToken ?: payload,
            )
        }

        val store = PendingImportStore(applicationContext)
        lifecycleScope.launch {
            // A failed enqueue is swallowed so the app still opens. The id is passed even though
            // nothing may be stored under it.
            runCatching { store.enqueue(pending) }
                .onFailure { t ->
                    // Log and continue; the app is opened either way.
                    System.err.println("[ShareReceiverActivity] enqueue failed: ${t.message}")
                }
            relaunchMainAndFinish(pending.id)
        }
    }

    private fun extractPayload(intent: Intent?): String? {
        if (intent == null) return null
        val action = intent.action
        // ACTION_SEND_MULTIPLE without images yields null here and falls back to a plain relaunch.
        if (action != Intent.ACTION_SEND) return null

        // Prefer EXTRA_TEXT (most apps), fall back to the EXTRA_STREAM uri.
        val fromText = intent.getStringExtra(Intent.EXTRA_TEXT)?.trim()
        if (!fromText.isNullOrEmpty()) return fromText

        val fromStream = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
        if (fromStream != null) {
            val streamText = fromStream.toString()
            if (streamText.isNotEmpty()) return streamText
        }

        return null
    }

    /**
     * Extract image URIs from intent and copy them to app-internal storage.
     * Returns copied file paths (safe to read later on any screen).
     */
    private fun extractSharedImages(intent: Intent?): List<String> {
        if (intent == null) return emptyList()

        val type = intent.type ?: ""
        if (!type.startsWith("image/")) return emptyList()

        val uris = when (intent.action) {
            Intent.ACTION_SEND -> {
                // Reading as Parcelable and casting with as? turns a non-Uri extra into an empty
                // list instead of an exception.
                intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM)
                    ?.let { listOfNotNull(it as? Uri) }
                    ?: emptyList()
            }
            Intent.ACTION_SEND_MULTIPLE -> {
                intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM) ?: emptyList()
            }
            else -> emptyList()
        }

        // Copy each content:// URI (at most 10) to the app-internal cache dir.
        val paths = mutableListOf<String>()
        // At most 10 images are copied. Each URI runs in its own runCatching, so one unreadable
        // URI is skipped without dropping the rest; a null stream also skips just that URI.
        uris.take(10).forEach { uri ->
            runCatching {
                val stream = contentResolver.openInputStream(uri) ?: return@forEach
                val bytes = stream.use { it.readBytes() }
                // The time plus a random 0..9999 suffix keeps names distinct within one batch. The
                // file is always named .jpg, whatever the shared image type.
                val destFile = File(
                    cacheDir,
                    "shared_${System.currentTimeMillis()}_${(0..9999).random()}.jpg",
                )
                destFile.writeBytes(bytes)
                paths.add(destFile.absolutePath)
            }
        }
        return paths
    }

    private fun looksLikeUrl(text: String): Boolean {
        val trimmed = text.trim()
        if (trimmed.isEmpty()) return false
        val lower = trimmed.lowercase()
        if (lower.startsWith("http://") ||
            lower.startsWith("https://") ||
            lower.startsWith("www.")
        ) return true
        val knownHosts = listOf(
            "xhslink", "xiaohongshu", "douyin", "v.douyin",
            "bilibili", "b23.tv", "xiachufang", "tiktok",
            "instagram", "youtube", "youtu.be", "pinterest", "pin.it",
        )
        // This is a substring match anywhere, so plain text that mentions a host name counts as a
        // URL.
        if (knownHosts.any { lower.contains(it) }) return true
        // find() matches anywhere in the text, not only the whole string.
        return Patterns.WEB_URL.matcher(trimmed).find()
    }

    private fun relaunchMainAndFinish(pendingId: String?) {
        val launch = Intent(this, MainActivity::class.java).apply {
            action = Intent.ACTION_MAIN
            addCategory(Intent.CATEGORY_LAUNCHER)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            if (pendingId != null) {
                putExtra(EXTRA_PENDING_IMPORT_ID, pendingId)
            }
        }
        startActivity(launch)
        finish()
    }
}
