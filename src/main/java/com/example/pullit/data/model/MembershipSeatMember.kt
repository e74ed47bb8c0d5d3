/*
 * Serializable record of one member in a membership seat, mapping snake_case JSON keys; the
 * display name may be absent.
 */
package com.example.pullit.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MembershipSeatMember(
    @SerialName("user_id") val userId: String,
    val role: String,
    @SerialName("joined_at") val joinedAt: String,
    @SerialName("display_name") val displayName: String? = null,
)
