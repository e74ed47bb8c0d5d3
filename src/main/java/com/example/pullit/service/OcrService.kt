/*
 * Base64-encodes recipe photos, posts them with the resolved app language to the single or batch
 * OCR endpoint, and returns the text read.
 */
package com.example.pullit.service

import android.util.Base64
import com.example.pullit.data.model.OCRResult
import com.example.pullit.util.AppLanguage

/** Reads the text of recipe photos through the backend's OCR (one photo, or a batch). */
object OcrService {
    suspend fun extractRecipe(images: List<ByteArray>): String {
        val language = AppLanguage.resolved
        val encoded = images.map { Base64.encodeToString(it, Base64.NO_WRAP) }
        // Only exactly one photo uses /api/ocr; an empty list goes to the batch endpoint.
        val result = if (encoded.size == 1) {
            aiPost("/api/ocr", ApiClient.json.encodeToString(OCRRequest.serializer(), OCRRequest(encoded[0], language)), OCRResult.serializer())
        } else {
            aiPost("/api/ocr/batch", ApiClient.json.encodeToString(MultiImageRequest.serializer(), MultiImageRequest(encoded, language)), OCRResult.serializer())
        }
        // Blank or missing text throws instead of returning empty.
        return result.text?.takeIf { it.isNotBlank() } ?: throw ApiError.Unknown("No text found in the photos")
    }
}
