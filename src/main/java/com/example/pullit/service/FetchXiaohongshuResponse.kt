/*
 * Serializable reply whose html and resolved_url fields may be absent and then default to null.
 */
package com.example.pullit.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FetchXiaohongshuResponse(
    val html: String? = null,
    @SerialName("resolved_url") val resolvedUrl: String? = null,
)
