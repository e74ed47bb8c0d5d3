package com.example.pullit.data.sync

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Row of the `cookbook_recipes` join table: one recipe in one cookbook. */
@Serializable
data class SupabaseCookbookRecipe(
    @SerialName("cookbook_id") val cookbookId: String,
    @SerialName("recipe_id") val recipeId: String,
)
