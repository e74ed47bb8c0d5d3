package com.example.pullit.service

/** Image registration of a recipe, as `ApiClient.recipes`. */
val ApiClient.recipes: ApiClientRecipes get() = ApiClientRecipes

/** A storage URL is registered with the 30 s timeout, an image sent inline as base64 with the 120 s one. */
object ApiClientRecipes {
    suspend fun uploadCoverImage(
        recipeId: String,
        req: ImageUploadService.CoverUploadRequest,
    ): ImageUploadService.CoverUploadResponse =
        if (req.image != null) coverUploadByBase64(recipeId, req.image) else coverUploadByUrl(recipeId, req.imageUrl.orEmpty())

    suspend fun uploadStepImages(
        recipeId: String,
        req: ImageUploadService.StepImageUploadRequest,
    ): ImageUploadService.StepUploadResponse =
        if (req.steps.any { it.image != null }) stepImagesUploadWithLongTimeout(recipeId, req.steps)
        else stepImagesUpload(recipeId, req.steps)
}
