package com.example.pullit.viewmodel

/**
 * Equal whenever canonical strings match.
 */
internal data class NormalizedLibraryIngredient(val canonical: String)
