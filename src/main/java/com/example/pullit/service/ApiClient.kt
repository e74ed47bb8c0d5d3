package com.example.pullit.service

import com.example.pullit.data.model.MembershipStatus
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * The app's backend over HTTP. Every path starts with `/api/`; the base URL comes from
 * [ApiEndpointRouter]. The signed-in user's id goes in the `X-User-Id` header.
 * Its top-level helpers (userMessage, classifyHttpError, encodePostBody) are in ApiClientKt.kt,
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
