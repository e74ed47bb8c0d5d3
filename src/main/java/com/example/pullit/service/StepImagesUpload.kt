/*
 * Uploads step images for a recipe by sending the items list as one JSON StepImageUploadRequest to
 * the steps path, then decoding the UTF-8 reply into a StepUploadResponse.
 */
package com.example.pullit.service

suspend fun stepImagesUpload(
    recipeId: String,
    items: List<ImageUploadService.StepImageItem>
): ImageUploadService.StepUploadResponse {
    val path = "/api/recipes/$recipeId/images/steps"
    val req = ImageUploadService.StepImageUploadRequest(steps = items)
    val requestBodyJson = ApiClient.json.encodeToString(ImageUploadService.StepImageUploadRequest.serializer(), req)
    // Uses a 30_000 timeout, where stepImagesUploadWithLongTimeout uses 120_000.
    val data = ApiClient.requestBytes("POST", path, requestBodyJson, 30_000, null)
    val dataStr = String(data, Charsets.UTF_8)
    return try {
        ApiClient.json.decodeFromString(ImageUploadService.StepUploadResponse.serializer(), dataStr)
    } catch (e: Exception) {
        // A bad reply body ends as ApiError.DecodingError; failures from requestBytes pass through
        // unwrapped.
        throw ApiError.DecodingError(e)
    }
}
