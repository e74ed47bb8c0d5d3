/*
 * STAND-IN: UnpaidBilling stands in for the store's billing service (Billing), which is not rebuilt here.
 */
package com.example.pullit.ui.more

/**
 * The store's billing service, which the paywall buys plans through.
 */
interface Billing {
    /** True when [productId] was bought. */
    suspend fun purchase(productId: String): Boolean

    /** True when an earlier purchase was restored. */
    suspend fun restore(): Boolean
}

/**
 * STAND-IN for the store's billing service, which is not rebuilt here: every purchase and every
 * restore answers unpaid, so membership stays with what the backend reports. The paywall buys and
 * restores through it: its one caller hands it no other [Billing].
 */
object UnpaidBilling : Billing {
    override suspend fun purchase(productId: String) = false

    override suspend fun restore() = false
}
