/*
 * Uploads a recipe's cover image given as base64 text: it wraps the text in a JSON
 * CoverUploadRequest, POSTs it to the recipe's cover path with a 120_000 timeout, and decodes the
 * UTF-8 reply into a CoverUploadResponse.
 */
package com.example.pullit.service

suspend fun coverUploadByBase64(
    recipeId: String,
    base64: String
): ImageUploadService.CoverUploadResponse {
    val path = "/api/recipes/$recipeId/images/cover"
    // Only image is set, so imageUrl keeps its constructor default.
    val req = ImageUploadService.CoverUploadRequest(image = base64)
    val requestBodyJson = ApiClient.json.encodeToString(ImageUploadService.CoverUploadRequest.serializer(), req)
    val data = ApiClient.requestBytes("POST", path, requestBodyJson, 120_000, null)
    val dataStr = String(data, Charsets.UTF_8)
    return try {
        ApiClient.json.decodeFromString(ImageUploadService.CoverUploadResponse.serializer(), dataStr)
    } catch (e: Exception) {
        // Only decoding sits inside the try, so any error thrown by requestBytes reaches the
        // caller unwrapped.
        throw ApiError.DecodingError(e)
    }
}
