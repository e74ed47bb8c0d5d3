/*
 * Serializable request payload carrying a single required url string, which has no default value.
 */
package com.example.pullit.service

import kotlinx.serialization.Serializable

@Serializable
data class ParseXiachufangRequest(val url: String)
