package com.example.pullit.service

import kotlinx.serialization.Serializable

/**
 * Private, so only code in this file can construct it.
 */
@Serializable
private data class ImageRequest(
    val image: String,
    val language: String
)
