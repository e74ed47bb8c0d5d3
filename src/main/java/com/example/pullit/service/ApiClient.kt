package com.example.pullit.service

import com.example.pullit.data.model.MembershipStatus
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * The app's backend over HTTP. Every path starts with `/api/`; the base URL comes from
 * [ApiEndpointRouter]. The signed-in user's id goes in the `X-User-Id` header.
 * Its top-level helpers (userMessage, classifyHttpError, encodePostBody) follow it in this file,
 * its image registration ([recipes]) in ApiClientRecipes.kt.
 */
object ApiClient {
    private const val USER_ID_HEADER = "X-User-Id"
    private const val RETRY_ATTEMPTS = 3

    /** Every DTO is partial, so unknown keys are skipped; defaults are sent. */
    val json: Json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    @Volatile
    private var userIdProvider: () -> String? = { null }

    fun setUserIdProvider(provider: () -> String?) {
        userIdProvider = provider
    }

    suspend fun warmRoute() = ApiEndpointRouter.warm()

    /**
     * Sends [body] (JSON) to [path] and returns the answer's bytes. A non-2xx answer throws what
     * [classifyHttpError] makes of it, an I/O failure throws [ApiError.NetworkError]. [backend]
     * overrides the routed backend.
     */
    suspend fun requestBytes(
        method: String,
        path: String,
        body: String? = null,
        timeoutMs: Int = 30_000,
        backend: ApiBackend? = null,
    ): ByteArray = withContext(Dispatchers.IO) {
        val target = backend
            ?: if (method == "GET") ApiEndpointRouter.resolve() else ApiEndpointRouter.resolveForWrite()
        try {
            val connection = URL(ApiEndpointRouter.baseUrl(target) + path).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = method
                connection.connectTimeout = timeoutMs
                connection.readTimeout = timeoutMs
                connection.useCaches = false
                connection.setRequestProperty("Accept", "application/json")
                userIdProvider()?.takeIf { it.isNotBlank() }?.let { connection.setRequestProperty(USER_ID_HEADER, it) }
                if (body != null) {
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                }
                val code = connection.responseCode
                val ok = code in 200..299
                val bytes = (if (ok) connection.inputStream else connection.errorStream)?.use { it.readBytes() } ?: ByteArray(0)
                if (!ok) throw classifyHttpError(code, bytes.takeIf { it.isNotEmpty() }?.decodeToString())
                bytes
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            throw ApiError.NetworkError(e)
        }
    }

    /** Runs [block] again after a network failure or a 5xx answer, up to three times in all. */
    suspend fun <T> withRetries(block: suspend () -> T): T {
        repeat(RETRY_ATTEMPTS - 1) { attempt ->
            try {
                return block()
            } catch (e: ApiError) {
                val transient = e is ApiError.NetworkError || (e is ApiError.HttpError && e.code >= 500)
                if (!transient) throw e
            }
            delay(500L * (attempt + 1))
        }
        return block()
    }

    suspend fun getMembershipStatus(): MembershipStatus {
        val data = requestBytes("GET", "/api/membership/status")
        return try {
            json.decodeFromString(MembershipStatus.serializer(), data.decodeToString())
        } catch (e: Exception) {
            throw ApiError.DecodingError(e)
        }
    }
}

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
