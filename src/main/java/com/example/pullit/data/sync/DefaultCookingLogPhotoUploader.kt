package com.example.pullit.data.sync

import com.example.pullit.data.model.CookingLog

/**
 * No-op [CookingLogPhotoUploader] mirror of [DefaultRecipeImageUploader].
 */
internal object DefaultCookingLogPhotoUploader : CookingLogPhotoUploader {
    /**
     * The user id is ignored and the same log comes back; no photo is uploaded.
     */
    override suspend fun uploadFor(log: CookingLog, userId: String): CookingLog = log
}
