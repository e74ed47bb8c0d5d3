/*
 * Serializable member record that maps snake_case keys to properties; when a key is absent, color
 * falls back to a fixed hex string and displayName to null.
 */
package com.example.pullit.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GroupMember(
    @SerialName("user_id") val userId: String,
    val role: String,
    val color: String = "#E8743B",
    @SerialName("joined_at") val joinedAt: String,
    @SerialName("display_name") val displayName: String? = null,
)
