package com.example.pullit.service

import kotlinx.serialization.Serializable

/**
 * Private, so only code in this file can build or serialize this request body.
 */
@Serializable
private data class RecognizeIngredientsRequest(
    val image: String,
    val language: String
)
