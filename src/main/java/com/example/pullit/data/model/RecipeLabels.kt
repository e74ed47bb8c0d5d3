package com.example.pullit.data.model

import kotlinx.serialization.Serializable

/**
 * Classification labels for a recipe.
 * All fields are optional.
 *
 * @property cuisine Cuisine type (e.g., "Italian", "Mexican", "Japanese")
 * @property mealType Type of meal (e.g., "Soup", "Salad", "Dessert")
 * @property tags Freeform tags describing characteristics (e.g., "quick", "vegan", "spicy")
 */
@Serializable
data class RecipeLabels(
    val cuisine: String? = null,
    val mealType: String? = null,
    val tags: List<String> = emptyList(),
) {
    /**
     * Get all non-empty label values as a combined list.
     * Values are deduplicated case-insensitively; the first occurrence wins,
     * in the order cuisine, mealType, tags.
     */
    fun getAllValues(): List<String> {
        // Keys are lowercased here, while the result keeps each value's own casing. For example,
        // cuisine "Thai" with tags ["thai", "Quick"] gives ["Thai", "Quick"].
        val seen = mutableSetOf<String>()
        val result = mutableListOf<String>()

        // Add cuisine first
        cuisine?.takeIf { it.isNotEmpty() }?.let {
            // No membership check is needed here because the set is still empty.
            seen.add(it.lowercase())
            result.add(it)
        }

        // Add mealType second, unless it duplicates cuisine
        mealType?.takeIf { it.isNotEmpty() }?.let { value ->
            val lower = value.lowercase()
            if (lower !in seen) {
                seen.add(lower)
                result.add(value)
            }
        }

        // Add tags, skipping empty ones and duplicates (case-insensitive)
        tags.forEach { tag ->
            val lower = tag.lowercase()
            if (tag.isNotEmpty() && lower !in seen) {
                seen.add(lower)
                result.add(tag)
            }
        }

        // isEmpty is built on this list, so it is true only when no value is added above.
        return result
    }

    /**
     * Check if there are no label values.
     */
    fun isEmpty(): Boolean = getAllValues().isEmpty()
}
