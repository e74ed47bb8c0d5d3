/*
 * Sets a recipe's cover image from a URL, sending only imageUrl in the JSON body and decoding the
 * reply the same way as the base64 upload.
 */
package com.example.pullit.service

suspend fun coverUploadByUrl(
    recipeId: String,
    url: String
): ImageUploadService.CoverUploadResponse {
    val path = "/api/recipes/$recipeId/images/cover"
    val req = ImageUploadService.CoverUploadRequest(imageUrl = url)
    val requestBodyJson = ApiClient.json.encodeToString(ImageUploadService.CoverUploadRequest.serializer(), req)
    // The timeout is 30_000 here, against 120_000 for the base64 upload.
    val data = ApiClient.requestBytes("POST", path, requestBodyJson, 30_000, null)
    val dataStr = String(data, Charsets.UTF_8)
    return try {
        ApiClient.json.decodeFromString(ImageUploadService.CoverUploadResponse.serializer(), dataStr)
    } catch (e: Exception) {
        throw ApiError.DecodingError(e)
    }
}
