/*
 * Serializable version payload; decoding fails if the android field is missing.
 */
package com.example.pullit.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
internal data class VersionResponse(val android: String)
