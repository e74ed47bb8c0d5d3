/*
 * Chooses which API backend the client talks to and checks backend health. resolve and
 * resolveForWrite return the fixed build backend. The volatile fields hold a cached backend with
 * timestamps: cache sets them and invalidate clears them. probe calls each backend's /health
 * endpoint off the main thread and reports its latency, and selectPreferredBackend turns a set of
 * probes into a choice.
 */
package com.example.pullit.service

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

object ApiEndpointRouter {
    private const val HEALTH_VERIFICATION_LIFETIME_MS = 60_000L
    /**
     * Six hours, that is 6 × 60 × 60 × 1000 = 21,600,000 ms.
     */
    private const val CACHE_LIFETIME_MS = 6L * 60L * 60L * 1000L
    private val routeMutex = Mutex()
    @Volatile private var cachedBackend: ApiBackend? = null
    @Volatile private var cachedAtMs: Long = 0L
    @Volatile private var lastHealthVerifiedAtMs: Long = 0L

    /** The setting `pullit.backend.url` (README) points every backend at one base URL, e.g. the stand-in. */
    internal fun baseUrl(backend: ApiBackend): String = System.getProperty("pullit.backend.url")?.trimEnd('/') ?: when (backend) {
        ApiBackend.FIXED_BUILD -> "https://development.backend.example"
        ApiBackend.TENCENT_CHINA -> "https://china.backend.example"
        ApiBackend.RAILWAY_PRODUCTION -> "https://production.backend.example"
    }

    /**
     * An empty list gives null, and on a tie the earlier probe wins. For example, probes of 120 ms
     * and 80 ms select the 80 ms backend.
     */
    internal fun selectPreferredBackend(probes: List<ApiBackendProbe>): ApiBackend? =
        probes.minByOrNull { it.latencyMs }?.backend

    private fun validCachedBackend(nowMs: Long = System.currentTimeMillis()): ApiBackend? {
        val backend = cachedBackend ?: return null
        // The cache expires strictly at the lifetime. For example, an entry cached 21,599,999 ms
        // ago is still returned, but one cached exactly 21,600,000 ms ago is not.
        return backend.takeIf { nowMs - cachedAtMs < CACHE_LIFETIME_MS }
    }

    /**
     * One timestamp is used for both fields, so a fresh entry counts as health-verified at the
     * moment it was cached.
     */
    fun cache(backend: ApiBackend) { cachedBackend = backend; val now = System.currentTimeMillis(); cachedAtMs = now; lastHealthVerifiedAtMs = now }

    /**
     * Nothing is cleared unless the failed backend is the cached one, so a failure reported for
     * another backend does not discard the current choice.
     */
    private fun invalidate(backend: ApiBackend) { if (cachedBackend == backend) { cachedBackend = null; cachedAtMs = 0L; lastHealthVerifiedAtMs = 0L } }

    // This build always talks to the fixed backend.
    suspend fun resolve(): ApiBackend = ApiBackend.FIXED_BUILD

    suspend fun resolveForWrite(): ApiBackend = ApiBackend.FIXED_BUILD

    /**
     * This never returns a backend, because every call throws a NetworkError.
     */
    suspend fun fallbackAfterReadFailure(failedBackend: ApiBackend): ApiBackend {
        throw ApiError.NetworkError(IOException("Fixed debug endpoint unavailable"))
    }

    // Resolves once ahead of time; failures are ignored.
    suspend fun warm() {
        runCatching { resolve() }
    }

    // Probes both backends in parallel and caches the one with the lowest latency.
    private suspend fun selectFromBothBackends(): ApiBackend = coroutineScope {
        val tencent = async { probe(ApiBackend.TENCENT_CHINA) }
        val railway = async { probe(ApiBackend.RAILWAY_PRODUCTION) }
        // Probes that return null are dropped, so if both fail the list is empty and the next line
        // throws.
        val probes = listOfNotNull(tencent.await(), railway.await())
        val selected = selectPreferredBackend(probes)
            ?: throw ApiError.NetworkError(IOException("No healthy API backend"))
        cache(selected)
        selected
    }

    /**
     * Each of the two regional backends maps to the other, and any other backend maps to itself.
     */
    private fun alternate(backend: ApiBackend): ApiBackend = when (backend) { ApiBackend.TENCENT_CHINA -> ApiBackend.RAILWAY_PRODUCTION; ApiBackend.RAILWAY_PRODUCTION -> ApiBackend.TENCENT_CHINA; else -> backend }

    suspend fun probe(backend: ApiBackend): ApiBackendProbe? = withContext(Dispatchers.IO) {
        val started = System.nanoTime()
        val connection = URL(baseUrl(backend) + "/health").openConnection() as HttpURLConnection
        // Any exception, including a timeout, yields null, and the connection is disconnected in
        // every case.
        try {
            connection.requestMethod = "GET"
            connection.connectTimeout = 5_000
            connection.readTimeout = 5_000
            connection.useCaches = false
            if (connection.responseCode !in 200..299) return@withContext null
            val body = connection.inputStream.bufferedReader().readText()
            // Malformed JSON or a missing status field becomes null here and is rejected on the
            // next line.
            val status = runCatching { ApiClient.json.decodeFromString(JsonObject.serializer(), body)["status"]?.jsonPrimitive?.content }.getOrNull()
            if (status != "ok") return@withContext null
            // The latency covers connecting and reading the body, and nanoseconds are divided by
            // 1,000,000 to give milliseconds.
            ApiBackendProbe(backend, (System.nanoTime() - started) / 1_000_000)
        } catch (_: Exception) { null } finally { connection.disconnect() }
    }

}
