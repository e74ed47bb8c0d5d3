/*
 * Serializable result giving a share's id, its cookbook id and an invite code.
 */
package com.example.pullit.service

import kotlinx.serialization.Serializable

@Serializable
data class SharedCookbookShareResponse(
    val shareId: String,
    val cookbookId: String,
    val inviteCode: String
)
