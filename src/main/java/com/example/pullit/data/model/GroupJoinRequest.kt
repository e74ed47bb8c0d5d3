/*
 * Serializable holder for one required code string; with no default, decoding fails when the code
 * is absent.
 */
package com.example.pullit.data.model

import kotlinx.serialization.Serializable

@Serializable
data class GroupJoinRequest(
    val code: String,
)
