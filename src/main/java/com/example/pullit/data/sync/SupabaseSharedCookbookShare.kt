package com.example.pullit.data.sync

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Remote share row for a cookbook. [isActive] defaults to `true` when the
 * field is absent.
 */
@Serializable
data class SupabaseSharedCookbookShare(
    @SerialName("cookbook_id") val cookbookId: String,
    @SerialName("is_active") val isActive: Boolean = true
)
