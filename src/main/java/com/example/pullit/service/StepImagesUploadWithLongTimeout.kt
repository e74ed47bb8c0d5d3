/*
 * Does the same as stepImagesUpload, with the same path, request body and decoding, but passes a
 * 120_000 timeout to requestBytes instead of 30_000.
 */
package com.example.pullit.service

suspend fun stepImagesUploadWithLongTimeout(
    recipeId: String,
    items: List<ImageUploadService.StepImageItem>
): ImageUploadService.StepUploadResponse {
    val path = "/api/recipes/$recipeId/images/steps"
    val req = ImageUploadService.StepImageUploadRequest(steps = items)
    val requestBodyJson = ApiClient.json.encodeToString(ImageUploadService.StepImageUploadRequest.serializer(), req)
    val data = ApiClient.requestBytes("POST", path, requestBodyJson, 120_000, null)
    val dataStr = String(data, Charsets.UTF_8)
    return try {
        ApiClient.json.decodeFromString(ImageUploadService.StepUploadResponse.serializer(), dataStr)
    } catch (e: Exception) {
        // Only a failure to decode the reply is wrapped as DecodingError, with the original
        // exception kept as its cause.
        throw ApiError.DecodingError(e)
    }
}
