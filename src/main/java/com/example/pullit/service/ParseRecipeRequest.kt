/*
 * Serializable request payload carrying recipe text and a required language, with the format
 * defaulting to "json".
 */
package com.example.pullit.service

import kotlinx.serialization.Serializable

@Serializable
data class ParseRecipeRequest(
    val text: String,
    val format: String = "json",
    val language: String,
)
