/*
 * Serializable request body holding several image strings sharing one language.
 */
package com.example.pullit.service

import kotlinx.serialization.Serializable

@Serializable
internal data class MultiImageRequest(
    val images: List<String>,
    val language: String
)
