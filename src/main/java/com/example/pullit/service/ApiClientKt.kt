@file:JvmName("ApiClientKt")

package com.example.pullit.service

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Best-effort user-facing message derived from an [ApiError]. Null if nothing sensible. */
val ApiError.userMessage: String?
    get() = when (this) {
        is ApiError.HttpError -> {
            // For {"detail":"Not found"} this yields "Not found". Any other body, or a missing
            // detail, falls back to the raw body.
            msg?.let { body ->
                try {
                    ApiClient.json.decodeFromString<JsonObject>(body)["detail"]
                        ?.jsonPrimitive?.content
                } catch (_: Throwable) {
                    // This covers bodies that are not JSON objects and a detail that is not a
                    // primitive.
                    null
                }
            } ?: msg
        }
        is ApiError.Unknown -> message
        is ApiError.NetworkError -> cause.message
        is ApiError.DecodingError -> cause.message
        else -> null
    }

/** Map raw HTTP status code + body into a specific ApiError. */
internal fun classifyHttpError(code: Int, body: String?): ApiError {
    return when {
        // Status codes are checked before the body, and both 429 and 402 count as quota errors.
        code == 429 -> ApiError.QuotaExceeded
        code == 402 -> ApiError.QuotaExceeded
        // Any status whose body mentions "quota" in any case is classified as quota, e.g. 500 with
        // "Quota reached".
        body != null && body.contains("quota", ignoreCase = true) -> ApiError.QuotaExceeded
        body != null && body.contains("QUOTA_EXCEEDED") -> ApiError.QuotaExceeded
        else -> ApiError.HttpError(code, body)
    }
}

internal fun encodePostBody(body: Any?): String = when (body) {
    // A null body is sent as an empty JSON object. Any other non-string uses toString, not
    // serialization.
    null -> "{}"
    is String -> body
    else -> body.toString()
}
