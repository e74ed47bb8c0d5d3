package com.example.pullit.data.sync

/**
 * Default shared-group id supplier of [SyncEngine]: no shared group, so only personal rows sync.
 */
internal object DefaultSharedGroupIdProvider : () -> String? {
    override fun invoke(): String? = null
}
