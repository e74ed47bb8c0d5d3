package com.example.pullit.data.sync

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Row of the `cookbooks` table; its recipes are rows of `cookbook_recipes`. */
@Serializable
data class SupabaseCookbook(
    val id: String,
    @SerialName("user_id") val userId: String,
    val title: String,
    val tags: List<String> = emptyList(),
    @SerialName("created_at") val createdAt: String,
    @SerialName("updated_at") val updatedAt: String? = null,
)
