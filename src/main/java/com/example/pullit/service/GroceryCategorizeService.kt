/*
 * Sends grocery items and the resolved app language to the categorize-grocery endpoint and returns
 * the server's categories. Returns null when the request or decoding fails.
 */
package com.example.pullit.service

import com.example.pullit.util.AppLanguage

object GroceryCategorizeService {

    suspend fun categorize(ingredients: List<CategorizeGroceryItemRequest>): List<CategorizeGroceryCategory>? {
        // An empty input returns an empty list without a network call, so callers can tell it
        // apart from a null failure.
        if (ingredients.isEmpty()) return emptyList()
        return runCatching {
            val body = ApiClient.json.encodeToString(
                CategorizeGroceryRequest.serializer(),
                CategorizeGroceryRequest(ingredients = ingredients, language = AppLanguage.resolved)
            )
            val bytesResp = ApiClient.requestBytes(
                "POST", "/api/categorize-grocery",
                body = body, timeoutMs = 30_000
            )
            val resString = String(bytesResp, Charsets.UTF_8)
            // A decode failure is rethrown as ApiError.DecodingError, but the outer runCatching
            // still turns it into null.
            val res = runCatching {
                ApiClient.json.decodeFromString(
                    CategorizeGroceryResponse.serializer(),
                    resString
                )
            }.getOrElse { ex -> throw ApiError.DecodingError(ex) }
            res.categories
        }.getOrNull()
    }
}
