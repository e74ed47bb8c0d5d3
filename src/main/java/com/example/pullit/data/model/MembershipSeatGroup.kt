/*
 * Seat group decoded by kotlinx.serialization; snake_case JSON keys map onto camelCase properties.
 */
package com.example.pullit.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys with defaults may be absent; id, plan, tier and both seat counts must be present to decode.
 */
@Serializable
data class MembershipSeatGroup(
    val id: String,
    val plan: String,
    val tier: String,
    @SerialName("max_seats") val maxSeats: Int,
    @SerialName("used_seats") val usedSeats: Int,
    @SerialName("invite_code") val inviteCode: String? = null,
    @SerialName("is_owner") val isOwner: Boolean = false,
    @SerialName("expires_at") val expiresAt: String? = null,
    val members: List<MembershipSeatMember> = emptyList(),
)
