/*
 * Holds one meal plan entry as a sync record, with @SerialName mapping snake_case JSON keys to
 * camelCase properties; dates and timestamps stay as raw strings.
 */
package com.example.pullit.data.sync

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails when id, user_id or added_at is absent, while any other missing key decodes to
 * null.
 */
@Serializable
data class SupabaseMealPlanItem(
    val id: String,
    @SerialName("user_id") val userId: String,
    @SerialName("recipe_id") val recipeId: String? = null,
    val note: String? = null,
    val servings: Int? = null,
    @SerialName("added_at") val addedAt: String,
    val date: String? = null,
    @SerialName("meal_type") val mealType: String? = null,
    @SerialName("group_id") val groupId: String? = null,
    @SerialName("created_by_user_id") val createdByUserId: String? = null,
    @SerialName("updated_at") val updatedAt: String? = null
)
