/*
 * Uploads a byte array to the recipe-images storage bucket through the shared Supabase client,
 * retrying on any failure, and returns the object's public URL.
 */
package com.example.pullit.service

import com.example.pullit.auth.SupabaseManager
import io.github.jan.supabase.storage.storage
import io.ktor.http.ContentType
import kotlinx.coroutines.delay

object SupabaseStorageUploader {
    private const val BUCKET = "recipe-images"

    suspend fun upload(
        data: ByteArray,
        path: String,
        contentType: String = "image/jpeg",
        attempts: Int = 3,
    ): String {
        var lastError: Throwable? = null
        // Each attempt rebuilds the bucket handle; an attempts value of zero or less skips the
        // loop and throws with a null cause.
        repeat(attempts) { attempt ->
            try {
                val bucket = SupabaseManager.client.storage.from(BUCKET)
                bucket.upload(path, data) {
                    // Upsert lets a retry overwrite an object already stored at this path.
                    upsert = true
                    this.contentType = ContentType.parse(contentType)
                }
                return bucket.publicUrl(path)
            } catch (e: Throwable) {
                lastError = e
                System.err.println("[SupabaseUpload] FAIL attempt=$attempt path=$path error=${e.message}")
                // Linear backoff between retries
                if (attempt < attempts - 1) delay(1_000L * (attempt + 1))
            }
        }
        throw IllegalStateException("Storage upload failed: ${lastError?.message}", lastError)
    }
}
