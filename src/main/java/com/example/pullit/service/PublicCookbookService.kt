/*
 * Wraps the server's public cookbook endpoints: it pulls import codes and cookbook links out of
 * user text, fetches previews and runs imports. Each network call goes through
 * ApiClient.requestBytes with a 30-second timeout and decodes the UTF-8 body with ApiClient.json.
 * Any decoding exception is rethrown as ApiError.DecodingError. Code-based calls normalize input
 * with extractImportCode first.
 */
package com.example.pullit.service

import com.example.pullit.data.sync.AppSyncScheduler
import kotlinx.serialization.builtins.ListSerializer
import java.net.URI
import java.net.URLEncoder

object PublicCookbookService {
    fun extractImportCode(text: String): String? {
        // Input is uppercased before matching, and the separator may be a hyphen, whitespace or
        // nothing; the first match anywhere in the text wins, e.g. "code: pullit ab12!" gives
        // "PULLIT-AB12".
        val match = Regex("PULLIT[-\\s]?([A-Z0-9]{4})").find(text.uppercase()) ?: return null
        return "PULLIT-${match.groupValues[1]}"
    }

    // Accepts links of the form ".../cookbooks/<slug>" and returns the slug.
    fun extractPublicCookbookSlug(text: String): String? {
        // A malformed URI throws inside runCatching and yields null; a URI without a path gives an
        // empty string, which ends up returning null below.
        val path = runCatching { URI(text.trim()).path.orEmpty() }.getOrNull() ?: return null
        val parts = path.split('/').filter { it.isNotBlank() }
        // Blank segments are dropped, so a trailing slash is tolerated, but any extra segment such
        // as "/cookbooks/pasta/edit" returns null.
        return if (parts.size == 2 && parts.first() == "cookbooks") parts.last() else null
    }

    suspend fun officialCookbooks(): List<PublicCookbookPreviewDTO> {
        val data = ApiClient.requestBytes(method = "GET", path = "/api/cookbooks/public/official", timeoutMs = 30_000)
        return try {
            ApiClient.json.decodeFromString(ListSerializer(PublicCookbookPreviewDTO.serializer()), data.toString(Charsets.UTF_8))
        } catch (error: Exception) {
            throw ApiError.DecodingError(error)
        }
    }

    suspend fun previewCode(code: String): PublicCookbookPreviewDTO {
        // Free text containing a code is accepted, since only the extracted, normalized code is
        // sent.
        val normalized = extractImportCode(code) ?: throw ApiError.Unknown("Invalid cookbook import code")
        val data = ApiClient.requestBytes(
            method = "GET",
            path = "/api/public/cookbooks/code/${URLEncoder.encode(normalized, Charsets.UTF_8.name())}",
            timeoutMs = 30_000,
        )
        return try {
            ApiClient.json.decodeFromString(PublicCookbookPreviewDTO.serializer(), data.toString(Charsets.UTF_8))
        } catch (error: Exception) {
            throw ApiError.DecodingError(error)
        }
    }

    suspend fun previewSlug(slug: String): PublicCookbookPreviewDTO {
        val normalized = slug.trim()
        // Only empty or whitespace-only slugs are rejected here; no other format check is made.
        if (normalized.isEmpty()) throw ApiError.Unknown("Invalid cookbook slug")
        val data = ApiClient.requestBytes(
            method = "GET",
            path = "/api/public/cookbooks/${URLEncoder.encode(normalized, Charsets.UTF_8.name())}",
            timeoutMs = 30_000,
        )
        return try {
            ApiClient.json.decodeFromString(PublicCookbookPreviewDTO.serializer(), data.toString(Charsets.UTF_8))
        } catch (error: Exception) {
            throw ApiError.DecodingError(error)
        }
    }

    suspend fun importCookbook(
        importCode: String,
        mode: PublicCookbookImportMode = PublicCookbookImportMode.REUSE,
        selectedRecipeIds: List<String>? = null,
    ): PublicCookbookImportResponse {
        val normalized = extractImportCode(importCode) ?: throw ApiError.Unknown("Invalid cookbook import code")
        val body = ApiClient.json.encodeToString(PublicCookbookImportRequest.serializer(), PublicCookbookImportRequest(normalized, mode, selectedRecipeIds))
        val data = ApiClient.requestBytes(method = "POST", path = "/api/cookbooks/public/import", body = body, timeoutMs = 30_000)
        val response = try {
            ApiClient.json.decodeFromString(PublicCookbookImportResponse.serializer(), data.toString(Charsets.UTF_8))
        } catch (error: Exception) {
            throw ApiError.DecodingError(error)
        }
        // Sync is requested only after the response decodes, so a decoding error skips it.
        AppSyncScheduler.pullNow()
        return response
    }

    /** Imports the selected recipes of an official cookbook; returns the imported cookbook's id. */
    suspend fun importOfficial(importCode: String, selectedRecipeIds: Set<String>): String =
        importCookbook(importCode, PublicCookbookImportMode.REUSE, selectedRecipeIds.toList()).cookbookId
}
