/*
 * Absent JSON fields decode to their defaults: success false, group_id null.
 */
package com.example.pullit.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GroupMutationResponse(
    val success: Boolean = false,
    @SerialName("group_id") val groupId: String? = null
)
