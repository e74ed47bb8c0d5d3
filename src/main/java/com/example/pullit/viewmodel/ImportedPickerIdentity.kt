/*
 * Two instances are equal only when source URL and title both match exactly.
 */
package com.example.pullit.viewmodel

internal data class ImportedPickerIdentity(
    val sourceUrl: String,
    val title: String
)
