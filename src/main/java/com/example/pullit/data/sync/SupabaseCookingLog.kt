package com.example.pullit.data.sync

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Row of the `cooking_logs` table; [rating] is the stored raw rating text. */
@Serializable
data class SupabaseCookingLog(
    val id: String,
    @SerialName("user_id") val userId: String,
    @SerialName("recipe_id") val recipeId: String,
    @SerialName("cooked_at") val cookedAt: String? = null,
    val rating: String? = null,
    val note: String? = null,
    @SerialName("next_reminder") val nextReminder: String? = null,
    @SerialName("actual_duration_minutes") val actualDurationMinutes: Int? = null,
    @SerialName("actual_servings") val actualServings: Int? = null,
    @SerialName("photo_paths") val photoPaths: List<String> = emptyList(),
    @SerialName("updated_at") val updatedAt: String? = null,
)
