package com.example.pullit.service

import android.util.Base64
import com.example.pullit.data.model.CookingLog
import com.example.pullit.data.sync.CookingLogPhotoUploader
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/** Uploads local (base64) cooking-log photos to Supabase Storage. */
class CookingLogPhotoUploaderImpl : CookingLogPhotoUploader {
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    override suspend fun uploadFor(log: CookingLog, userId: String): CookingLog {
        val localList: List<String> = log.localPhotosJson?.let {
            // Malformed JSON counts as no local photos instead of failing.
            runCatching { json.decodeFromString<List<String>>(it) }.getOrDefault(emptyList())
        } ?: emptyList()
        if (localList.isEmpty()) return log // no new local photos

        val existingPaths: List<String> = log.photoPathsJson?.let {
            runCatching { json.decodeFromString<List<String>>(it) }.getOrDefault(emptyList())
        } ?: emptyList()

        val uploadedUrls = mutableListOf<String>()
        // Up to three photos are sent at a time. A failed one is skipped, and the index keeps each
        // file name tied to its position after the photos already uploaded.
        val batch = localList.take(3)
        batch.forEachIndexed { index, b64 ->
            val url = runCatching {
                val bytes = Base64.decode(b64, Base64.DEFAULT)
                val fileName = "cooking-log-${log.id}-${existingPaths.size + index}.jpg"
                SupabaseStorageUploader.upload(bytes, "${userId.lowercase()}/${log.recipeId}/$fileName")
            }.getOrNull() ?: return@forEachIndexed
            uploadedUrls += url
        }

        // If any upload failed, the log is returned unchanged and keeps its local photos.
        if (uploadedUrls.size < batch.size) return log

        // Existing paths stay first, and distinct drops any URL already recorded.
        val allUrls = (existingPaths + uploadedUrls).distinct()
        return log.copy(
            photoPathsJson = json.encodeToString(ListSerializer(String.serializer()), allUrls),
            // Photos past the batch stay local for the next upload.
            localPhotosJson = localList.drop(batch.size).takeIf { it.isNotEmpty() }
                ?.let { json.encodeToString(ListSerializer(String.serializer()), it) },
            updatedAt = System.currentTimeMillis(),
        )
    }
}
