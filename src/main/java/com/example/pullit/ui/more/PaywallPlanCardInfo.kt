/*
 * Holds the display text for one paywall plan card. originalPrice and isBestValue default to
 * absent and false.
 */
package com.example.pullit.ui.more

data class PaywallPlanCardInfo(
    val productId: String?,
    val title: String,
    val price: String,
    val originalPrice: String? = null,
    val isBestValue: Boolean = false,
    val audience: PaywallPlanAudience,
)
