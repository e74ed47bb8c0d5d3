/*
 * Tags each paywall plan card as an individual plan or a group plan.
 */
package com.example.pullit.ui.more

enum class PaywallPlanAudience {
    INDIVIDUAL,
    GROUP,
}
