/*
 * Holds a family group read through kotlinx.serialization, with snake_case keys such as
 * max_members mapped onto Kotlin properties.
 */
package com.example.pullit.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys left out fall back to defaults: null invite and owner fields, false isOwner, and an empty
 * members list.
 */
@Serializable
data class FamilyGroup(
    val id: String,
    val plan: String,
    @SerialName("max_members") val maxMembers: Int,
    @SerialName("invite_code") val inviteCode: String? = null,
    @SerialName("is_owner") val isOwner: Boolean = false,
    @SerialName("owner_tier") val ownerTier: String? = null,
    @SerialName("owner_expires_at") val ownerExpiresAt: String? = null,
    val members: List<GroupMember> = emptyList()
)
