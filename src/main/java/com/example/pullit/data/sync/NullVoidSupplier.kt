package com.example.pullit.data.sync

/**
 * No-op supplier that always returns `null`.
 */
internal object NullVoidSupplier : () -> Void? {
    /**
     * Void has no instances, so null is the only value this can return.
     */
    override fun invoke(): Void? = null
}
