package com.example.pullit.viewmodel

import com.example.pullit.data.model.Recipe
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

const val LOCAL_IMAGE_SOURCE_URL = "local:image"

fun Recipe.withLocalImageImportSource(): Recipe {
    // Replaces any source URL the parser set.
    return copy(sourceUrl = LOCAL_IMAGE_SOURCE_URL)
}

fun Recipe.withOriginalImportImages(
    paths: List<String>,
    json: Json
): Recipe {
    // An empty list leaves every image field unchanged.
    if (paths.isEmpty()) return this
    // The JSON-encoded path list is stored in two fields; the first path becomes the cover image.
    val encoded = json.encodeToString(
        ListSerializer(String.serializer()),
        paths
    )
    // For ["a","b"], both list fields become ["a","b"] as JSON text and imageUrl becomes "a".
    return copy(
        imageUrls = encoded,
        imageUrl = paths.first(),
        originalImportImageUrls = encoded
    )
}
