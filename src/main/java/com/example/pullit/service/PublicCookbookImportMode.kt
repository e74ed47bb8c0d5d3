/*
 * Two public-cookbook import modes, serialized under the lowercase names "reuse" and "reimport".
 */
package com.example.pullit.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class PublicCookbookImportMode {
    @SerialName("reuse")
    REUSE,

    @SerialName("reimport")
    REIMPORT
}
