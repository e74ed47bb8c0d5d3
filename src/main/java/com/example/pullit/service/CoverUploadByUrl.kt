package com.example.pullit.service

suspend fun coverUploadByUrl(
    recipeId: String,
    url: String
): ImageUploadService.CoverUploadResponse {
    val client = ApiClient
    val p = "/api/recipes/$recipeId/images/cover"
    val req = ImageUploadService.CoverUploadRequest(imageUrl = url)
    val requestBodyJson = client.json.encodeToString(ImageUploadService.CoverUploadRequest.serializer(), req)
    // Passes 30_000 where the base64 variant passes 120_000.
    val data = client.requestBytes("POST", p, requestBodyJson, 30_000, null)
    val dataStr = String(data, Charsets.UTF_8)
    // Only parsing failures become DecodingError; anything requestBytes throws passes through
    // unchanged, since it sits outside this try.
    return try {
        client.json.decodeFromString(ImageUploadService.CoverUploadResponse.serializer(), dataStr)
    } catch (e: Exception) {
        throw ApiError.DecodingError(e)
    }
}
