/*
 * Bundles every field of imported content into one value whose generated equals and hashCode
 * compare all of them together.
 */
package com.example.pullit.viewmodel

import com.example.pullit.data.model.Ingredient
import com.example.pullit.data.model.Step

/**
 * Nullable fields count too: null equals only null, and ingredients and steps compare in order,
 * element by element.
 */
internal data class ImportedContentIdentity(
    val sourceUrl: String,
    val title: String,
    val imageUrl: String?,
    val videoUrl: String?,
    val description: String?,
    val cookTime: String?,
    val calories: String?,
    val servings: Int,
    val nutritionJson: String?,
    val coverImagePath: String?,
    val ingredients: List<Ingredient>,
    val steps: List<Step>,
    val transcription: String?,
    val labelsJson: String?,
    val galleryUrlsJson: String?,
    val originalText: String?,
    val originalImagePath: String?,
    val originalImagePathsJson: String?
)
