package com.example.pullit.service

import kotlinx.serialization.Serializable

/** A block of text read from an image, with the URL of the image it was read from. */
@Serializable
data class OcrTextBlock(
    val text: String,
    val imageUrl: String? = null,
)
