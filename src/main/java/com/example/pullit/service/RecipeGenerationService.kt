package com.example.pullit.service

import com.example.pullit.data.model.Recipe
import com.example.pullit.data.model.TaskCreationResponse
import com.example.pullit.util.AppLanguage
import kotlinx.coroutines.delay
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Recipes made by the backend's AI endpoints from pasted text or a link. Each of these counts as one
 * import against the user's weekly quota (ApiError.QuotaExceeded past it).
 */
object RecipeGenerationService {
    private val videoHosts = listOf("douyin", "bilibili", "b23.tv", "tiktok", "youtube", "youtu.be")

    suspend fun parseRecipeFromText(text: String): Recipe = parseText(text, AppLanguage.resolved)

    /**
     * Xiachufang pages are parsed by their own endpoint; Xiaohongshu pages are fetched, then their
     * text parsed; video links are transcribed; any other link goes to parse-url.
     */
    suspend fun parseRecipeFromUrl(url: String, language: String): Recipe {
        val link = url.lowercase()
        return when {
            "xiachufang" in link ->
                aiPost("/api/parse-xiachufang", ApiClient.json.encodeToString(ParseXiachufangRequest.serializer(), ParseXiachufangRequest(url)), ParseUrlData.serializer()).toRecipe()
            "xiaohongshu" in link || "xhslink" in link -> {
                val body = ApiClient.json.encodeToString(FetchXiaohongshuRequest.serializer(), FetchXiaohongshuRequest(url))
                val page = aiPost("/api/fetch-xiaohongshu", body, FetchXiaohongshuResponse.serializer())
                parseText(pageText(page.html.orEmpty()), language).copy(sourceUrl = page.resolvedUrl ?: url)
            }
            videoHosts.any { it in link } -> transcribe(url)
            else -> {
                val body = buildJsonObject { put("url", url); put("language", language) }.toString()
                aiPost("/api/parse-url", body, ParseUrlData.serializer()).toRecipe()
            }
        }
    }

    private suspend fun parseText(text: String, language: String): Recipe {
        val body = ApiClient.json.encodeToString(ParseRecipeRequest.serializer(), ParseRecipeRequest(text = text, language = language))
        return aiPost("/api/parse-recipe", body, ParseUrlData.serializer()).toRecipe()
    }

    /** Starts a transcription task and polls it (every 2 s, up to 3 minutes) until it holds the recipe. */
    private suspend fun transcribe(url: String): Recipe {
        val body = ApiClient.json.encodeToString(TranscribeRequest.serializer(), TranscribeRequest(url))
        val task = aiPost("/api/transcribe", body, TaskCreationResponse.serializer())
        repeat(90) {
            val status = decode(JsonObject.serializer(), ApiClient.requestBytes("GET", "/api/tasks/${task.taskId}"))
            when (status["status"]?.jsonPrimitive?.contentOrNull) {
                "completed" -> return ApiClient.json.decodeFromJsonElement(ParseUrlData.serializer(), status["recipe"] ?: throw ApiError.Unknown(task.message)).toRecipe()
                "failed" -> throw ApiError.Unknown(status["error"]?.jsonPrimitive?.contentOrNull ?: task.message)
            }
            delay(2_000)
        }
        throw ApiError.Unknown(task.message)
    }

    /** The visible text of a page, one line per block. */
    private fun pageText(html: String): String = html
        .replace(Regex("(?is)<(script|style)[^>]*>.*?</\\1>"), " ")
        .replace(Regex("<[^>]+>"), "\n")
        .lines().map { it.trim() }.filter { it.isNotEmpty() }.distinct().joinToString("\n")
}

/** POSTs [body] to an AI endpoint (2 minutes allowed) and decodes the answer. */
internal suspend fun <T> aiPost(path: String, body: String, serializer: KSerializer<T>): T =
    decode(serializer, ApiClient.requestBytes("POST", path, body, 120_000))

private fun <T> decode(serializer: KSerializer<T>, bytes: ByteArray): T = try {
    ApiClient.json.decodeFromString(serializer, bytes.decodeToString())
} catch (e: Exception) {
    throw ApiError.DecodingError(e)
}
