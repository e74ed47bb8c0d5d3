/*
 * Serializable request body that pairs an image string with a language.
 */
package com.example.pullit.service

import kotlinx.serialization.Serializable

@Serializable
internal data class ImageRequest(
    val image: String,
    val language: String
)
