package com.example.pullit.viewmodel

import com.example.pullit.service.ImageDownloadService

/**
 * Nothing here catches errors, so any exception from the service reaches the caller.
 */
internal suspend fun downloadCompressedImage(path: String): ByteArray? =
    ImageDownloadService.downloadAndCompress(path)
