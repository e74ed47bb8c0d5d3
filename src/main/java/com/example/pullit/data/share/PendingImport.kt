/*
 * Holds one shared item awaiting import as a serializable record, defaulting to a random UUID id
 * and the creation time in milliseconds.
 */
package com.example.pullit.data.share

import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class PendingImport(
    val id: String = UUID.randomUUID().toString(),
    val kind: Kind,
    val payload: String,
    val receivedAt: Long = System.currentTimeMillis(),
) {
    enum class Kind { URL, TEXT, IMAGE, SHARED_COOKBOOK, PUBLIC_COOKBOOK }
}
