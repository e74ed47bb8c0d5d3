/*
 * Serializable result pairing a success flag with cookbook and share identifiers.
 */
package com.example.pullit.service

import kotlinx.serialization.Serializable

@Serializable
data class SharedCookbookJoinResponse(
    val success: Boolean,
    val cookbookId: String,
    val shareId: String
)
