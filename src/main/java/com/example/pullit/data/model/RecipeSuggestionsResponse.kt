/*
 * Wraps a list of recipe suggestions for kotlinx serialization.
 */
package com.example.pullit.data.model

import kotlinx.serialization.Serializable

/**
 * Decoding needs a suggestions field, since it has no default.
 */
@Serializable
data class RecipeSuggestionsResponse(
    val suggestions: List<RecipeSuggestion>
)
