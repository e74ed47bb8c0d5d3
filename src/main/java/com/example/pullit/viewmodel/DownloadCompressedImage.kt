package com.example.pullit.viewmodel

import com.example.pullit.service.ImageDownloadService

/**
 * The service answers null for any failure.
 */
internal suspend fun downloadCompressedImage(path: String): ByteArray? =
    ImageDownloadService.downloadAndCompress(path)
