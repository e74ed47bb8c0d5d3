package com.example.pullit.data.sync

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Row of the `recipes` table. Nutrition, ingredients, steps and labels are JSON values; timestamps
 * are ISO-8601 text (see [parseSupabaseDate]).
 */
@Serializable
data class SupabaseRecipe(
    val id: String,
    @SerialName("user_id") val userId: String,
    @SerialName("group_id") val groupId: String? = null,
    val title: String,
    @SerialName("image_url") val imageUrl: String? = null,
    @SerialName("video_url") val videoUrl: String? = null,
    val description: String? = null,
    @SerialName("cook_time") val cookTime: String? = null,
    val calories: String? = null,
    val servings: Int? = null,
    val nutrition: JsonElement? = null,
    val ingredients: JsonElement? = null,
    val steps: JsonElement? = null,
    @SerialName("source_url") val sourceUrl: String? = null,
    val transcription: String? = null,
    val labels: JsonElement? = null,
    @SerialName("cover_image_path") val coverImagePath: String? = null,
    @SerialName("step_image_paths") val stepImagePaths: Map<String, String>? = null,
    @SerialName("gallery_urls") val galleryUrls: List<String>? = null,
    @SerialName("original_text") val originalText: String? = null,
    @SerialName("original_image_path") val originalImagePath: String? = null,
    @SerialName("original_image_paths") val originalImagePaths: List<String>? = null,
    @SerialName("forked_from_recipe_id") val forkedFromRecipeId: String? = null,
    val favorited: Boolean? = null,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("added_at") val addedAt: String? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
)
