package com.example.pullit.viewmodel

/**
 * Equal whenever canonical strings match; visible only within this file.
 */
private data class NormalizedLibraryIngredient(val canonical: String)
