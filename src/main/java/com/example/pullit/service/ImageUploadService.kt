/*
 * Turns local image references into bytes and sends them to the recipe API, trying a storage
 * upload first and falling back to inline base64. readImageBytes loads the bytes and compresses
 * them with a 1048576 limit. The upload methods store those bytes through SupabaseStorageUploader,
 * register the returned URL with ApiClient.recipes under withRetries, and on any throwable resend
 * the same bytes as base64. In the request classes, image and image_url are alternatives, and each
 * call sets only one.
 */
package com.example.pullit.service

import android.content.Context
import android.net.Uri
import android.util.Base64
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.io.File

object ImageUploadService {

    fun isRemote(path: String?): Boolean {
        return path != null && (path.startsWith("http://") || path.startsWith("https://"))
    }

    fun isLocalImage(path: String?): Boolean {
        return !path.isNullOrBlank() && !isRemote(path)
    }

    fun readImageBytes(context: Context, path: String): ByteArray? {
        // runCatching turns any read or compression exception into null, and each inner return
        // null exits readImageBytes directly.
        return runCatching {
            val bytes = when {
                // Android content URI → read via ContentResolver
                path.startsWith("content://") -> {
                    context.contentResolver.openInputStream(Uri.parse(path))?.use { it.readBytes() }
                }
                // file:// URI
                path.startsWith("file://") -> {
                    val filePath = Uri.parse(path).path ?: return null
                    File(filePath).readBytes()
                }
                // Plain filesystem path
                else -> File(path).takeIf { it.exists() }?.readBytes()
            } ?: return null

            ImageDownloadService.compress(bytes, 1048576)
        }.getOrNull()
    }

    suspend fun uploadCoverImage(recipeId: String, userId: String, imageData: ByteArray): String {
        return try {
            // Example: userId "AB12" and recipeId "r1" give "ab12/r1/cover.jpg".
            val path = "${userId.lowercase()}/$recipeId/cover.jpg"
            val remoteUrl = SupabaseStorageUploader.upload(imageData, path)
            ApiClient.withRetries { ApiClient.recipes.uploadCoverImage(recipeId, CoverUploadRequest(imageUrl = remoteUrl)) }.url
        } catch (_: Throwable) {
            // Storage upload or registration failed: send the image inline as base64
            val base64 = Base64.encodeToString(imageData, Base64.NO_WRAP)
            // This retry is outside the try, so its failure propagates to the caller.
            ApiClient.withRetries { ApiClient.recipes.uploadCoverImage(recipeId, CoverUploadRequest(image = base64)) }.url
        }
    }

    suspend fun uploadStepImages(
        recipeId: String,
        userId: String,
        steps: List<Pair<Int, ByteArray>>
    ): Map<Int, String> {
        // An empty list returns without any network call.
        if (steps.isEmpty()) return emptyMap()
        return try {
            // Uploads run one after another, so a single failure abandons every stored image and
            // the fallback resends all of them inline.
            val items = steps.map { (order, imageData) ->
                val path = "${userId.lowercase()}/$recipeId/step-$order"
                val remoteUrl = SupabaseStorageUploader.upload(imageData, "$path.jpg")
                StepImageItem(order = order, imageUrl = remoteUrl)
            }
            // Keyed by step order; if the response repeats an order, associate keeps the last URL.
            ApiClient.withRetries { ApiClient.recipes.uploadStepImages(recipeId, StepImageUploadRequest(steps = items)) }
                .urls.associate { it.order to it.url }
        } catch (_: Throwable) {
            // Storage upload or registration failed: send all step images inline as base64
            val items = steps.map { (order, imageData) ->
                val base64 = Base64.encodeToString(imageData, Base64.NO_WRAP)
                StepImageItem(order = order, image = base64)
            }
            ApiClient.withRetries { ApiClient.recipes.uploadStepImages(recipeId, StepImageUploadRequest(steps = items)) }
                .urls.associate { it.order to it.url }
        }
    }

    @Serializable
    data class CoverUploadRequest(
        val image: String? = null,
        @SerialName("image_url") val imageUrl: String? = null
    )

    @Serializable
    data class CoverUploadResponse(val url: String)

    @Serializable
    data class StepImageItem(
        val order: Int,
        val image: String? = null,
        @SerialName("image_url") val imageUrl: String? = null
    )

    @Serializable
    data class StepImageUploadRequest(val steps: List<StepImageItem>)

    @Serializable
    data class StepUploadResponse(val urls: List<StepUrlItem>)

    @Serializable
    data class StepUrlItem(val order: Int, val url: String)
}
