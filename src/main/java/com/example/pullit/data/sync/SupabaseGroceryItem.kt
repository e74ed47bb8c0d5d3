/*
 * Describes one grocery-list item as a kotlinx.serialization record, mapping its multi-word
 * properties to snake_case JSON keys.
 */
package com.example.pullit.data.sync

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Input may omit the fields with defaults: fromRecipes then decodes as an empty list, and
 * category, groupId and createdByUserId as null.
 */
@Serializable
data class SupabaseGroceryItem(
    val id: String,
    @SerialName("user_id") val userId: String,
    val name: String,
    val amount: String,
    val checked: Boolean,
    val category: String? = null,
    @SerialName("from_recipes") val fromRecipes: List<String> = emptyList(),
    @SerialName("group_id") val groupId: String? = null,
    @SerialName("created_by_user_id") val createdByUserId: String? = null,
)
