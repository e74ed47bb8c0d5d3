/*
 * Wraps an optional seat group; a missing group key decodes to null.
 */
package com.example.pullit.data.model

import kotlinx.serialization.Serializable

@Serializable
data class MembershipSeatGroupEnvelope(
    val group: MembershipSeatGroup? = null,
)
