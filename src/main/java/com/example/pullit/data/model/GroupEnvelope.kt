package com.example.pullit.data.model

import kotlinx.serialization.Serializable

/** Wraps a group, which may be null. */
@Serializable
data class GroupEnvelope(
    val group: FamilyGroup? = null,
)
