package com.example.pullit.data.sync

import com.example.pullit.data.model.CookingLog

/** Uploads a cooking log's photo, returning the log to sync. */
interface CookingLogPhotoUploader {
    /**
     * The caller syncs the log returned here, not the one passed in.
     */
    suspend fun uploadFor(log: CookingLog, userId: String): CookingLog
}
