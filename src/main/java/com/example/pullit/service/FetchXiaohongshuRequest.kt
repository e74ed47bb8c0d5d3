/*
 * Serializable request payload whose single field, url, names the page to fetch.
 */
package com.example.pullit.service

import kotlinx.serialization.Serializable

@Serializable
data class FetchXiaohongshuRequest(val url: String)
