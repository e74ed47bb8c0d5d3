/*
 * Handles sharing and joining shared cookbooks. It creates or fetches a share invite over the
 * app's HTTP API, joins a cookbook by invite code, and reads the activity feed directly from a
 * Supabase table. The HTTP calls send through ApiClient.requestBytes, decode the UTF-8 reply with
 * ApiClient.json, and turn any parse failure into ApiError.DecodingError. Invite codes are
 * normalized to the "CB-XXXX" form before they are sent or shown.
 */
package com.example.pullit.service

import android.net.Uri
import com.example.pullit.auth.SupabaseManager
import com.example.pullit.data.sync.AppSyncScheduler
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Order
import kotlinx.serialization.builtins.nullable
import kotlin.text.Charsets

object SharedCookbookService {
    /**
     * Unlike share, every HTTP error, including 404, reaches the caller.
     */
    suspend fun createShare(cookbookId: String): SharedCookbookShareResponse {
        // Percent-escaping keeps a slash or space in the id from changing the request path.
        val encodedId = Uri.encode(cookbookId)
        val bytes = ApiClient.requestBytes(
            "POST",
            "/api/shared-cookbooks/$encodedId/share",
            encodePostBody(null),
            30_000,
            null
        )
        val text = String(bytes, Charsets.UTF_8)
        return try {
            ApiClient.json.decodeFromString(SharedCookbookShareResponse.serializer(), text)
        } catch (e: Exception) {
            throw ApiError.DecodingError(e)
        }
    }

    /**
     * Returns null in two cases: the server answers 404, or the body is JSON null, which the
     * nullable serializer accepts. Other HttpErrors are rethrown. DecodingError is not an
     * HttpError, so it passes through the outer catch.
     */
    suspend fun share(cookbookId: String): SharedCookbookShareResponse? {
        val encodedId = Uri.encode(cookbookId)
        return try {
            val bytes = ApiClient.requestBytes(
                "GET",
                "/api/shared-cookbooks/$encodedId/share",
                null,
                30_000,
                null
            )
            val text = String(bytes, Charsets.UTF_8)
            try {
                ApiClient.json.decodeFromString(SharedCookbookShareResponse.serializer().nullable, text)
            } catch (e: Exception) {
                throw ApiError.DecodingError(e)
            }
        } catch (error: ApiError.HttpError) {
            // A 404 means the cookbook has not been shared yet
            if (error.code == 404) null else throw error
        }
    }

    suspend fun join(code: String): SharedCookbookJoinResponse {
        // Unrecognized input fails with the English message before any request is made.
        val normalized = extractInviteCode(code)
            ?: throw ApiError.Unknown(invalidCodeMessage(false))
        val request = SharedCookbookJoinRequest(normalized)
        val body = ApiClient.json.encodeToString(SharedCookbookJoinRequest.serializer(), request)
        val bytes = ApiClient.requestBytes(
            "POST",
            "/api/shared-cookbooks/join",
            body,
            30_000,
            null
        )
        val text = String(bytes, Charsets.UTF_8)
        val response = try {
            ApiClient.json.decodeFromString(SharedCookbookJoinResponse.serializer(), text)
        } catch (e: Exception) {
            throw ApiError.DecodingError(e)
        }
        // Pull the newly joined cookbook right away so it shows up locally
        AppSyncScheduler.pullJoinedSharedCookbooksNow()
        return response
    }

    suspend fun activities(cookbookId: String): List<SharedCookbookActivity> {
        val activities = SupabaseManager.client.postgrest["shared_cookbook_activity"]
            .select {
                filter {
                    eq("cookbook_id", cookbookId)
                }
                order(column = "created_at", order = Order.DESCENDING)
                // Because the order is descending, the limit keeps the 100 most recent rows.
                limit(100)
            }
            .decodeList<SharedCookbookActivity>()
        return newestFirst(activities)
    }

    fun newestFirst(activities: List<SharedCookbookActivity>): List<SharedCookbookActivity> {
        // A missing timestamp maps to Long.MIN_VALUE, so it sorts last. The sort is stable, so
        // ties keep the server's order.
        return activities.sortedByDescending { it.createdAtEpochMillis ?: Long.MIN_VALUE }
    }

    fun shareText(code: String, title: String): String {
        // A code that does not normalize is shown exactly as given.
        val normalized = normalizeInviteCode(code) ?: code
        return "复制口令打开谱提：$normalized，加入共享食谱书「$title」。"
    }

    fun extractInviteCode(text: String): String? {
        // Deep link form: pullitrecipes://shared-cookbook?code=...
        runCatching { Uri.parse(text) }.getOrNull()
            ?.takeIf { it.scheme == "pullitrecipes" && it.host == "shared-cookbook" }
            ?.getQueryParameter("code")
            ?.let { normalizeInviteCode(it) }
            ?.let { return it }

        // The lookarounds reject codes embedded in longer alphanumeric runs. Only the first match
        // counts. For example, "join cb 1a2b now" becomes "JOIN CB 1A2B NOW" and yields "CB-1A2B",
        // while "XCB-1A2B" finds no match.
        val pattern = Regex("""(?<![A-Z0-9])CB[-\s]?([A-Z0-9]{4})(?![A-Z0-9])""")
        val match = pattern.find(text.uppercase()) ?: return null
        return "CB-${match.groupValues[1]}"
    }

    fun invalidCodeMessage(isChinese: Boolean): String {
        return if (isChinese) "共享食谱书口令无效" else "Invalid shared cookbook code"
    }

    fun joinFailedMessage(isChinese: Boolean): String {
        return if (isChinese) "加入共享食谱书失败" else "Failed to join shared cookbook"
    }

    fun shareFailedMessage(isChinese: Boolean): String {
        return if (isChinese) "分享共享食谱书失败" else "Failed to share cookbook"
    }

    private fun normalizeInviteCode(rawCode: String): String? {
        // Only plain spaces are removed. For example, " cb 12ab" becomes "CB12AB", matches the
        // second pattern and returns "CB-12AB".
        val normalized = rawCode.trim().uppercase().replace(" ", "")
        return when {
            Regex("""^CB-[A-Z0-9]{4}$""").matches(normalized) -> normalized
            Regex("""^CB[A-Z0-9]{4}$""").matches(normalized) -> "CB-${normalized.drop(2)}"
            else -> null
        }
    }
}
