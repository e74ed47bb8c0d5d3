/*
 * Serializable request body with one code field, visible only within this module.
 */
package com.example.pullit.service

import kotlinx.serialization.Serializable

@Serializable
internal data class SharedCookbookJoinRequest(val code: String)
