/*
 * Holds a user's membership state decoded from JSON whose keys are snake_case. Every property has
 * a default, so a payload that leaves out keys still decodes. The nested enums map lowercase wire
 * strings to constants.
 */
package com.example.pullit.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When fields are absent, the result is a FREE tier with zero usage and a weekly limit of 5 with 5
 * remaining.
 */
@Serializable
data class MembershipStatus(
    val tier: Tier = Tier.FREE,
    @SerialName("expires_at") val expiresAt: String? = null,
    @SerialName("referral_code") val referralCode: String = "",
    @SerialName("weekly_usage") val weeklyUsage: Int = 0,
    @SerialName("weekly_remaining") val weeklyRemaining: Int = 5,
    @SerialName("weekly_limit") val weeklyLimit: Int = 5,
    @SerialName("is_active") val isActive: Boolean = false,
    @SerialName("entitlement_source") val entitlementSource: EntitlementSource? = null,
    @SerialName("group_plan") val groupPlan: String? = null,
    @SerialName("membership_group_id") val membershipGroupId: String? = null,
    @SerialName("membership_group_plan") val membershipGroupPlan: String? = null,
    @SerialName("membership_group_role") val membershipGroupRole: String? = null,
) {
    @Serializable
    enum class Tier {
        @SerialName("free") FREE,
        @SerialName("trial") TRIAL,
        @SerialName("weekly") WEEKLY,
        @SerialName("monthly") MONTHLY,
        @SerialName("annual") ANNUAL,
        @SerialName("lifetime") LIFETIME;

        /**
         * True for every tier except FREE, TRIAL included; it is computed from the tier alone and
         * separate from the decoded is_active field.
         */
        val isActive: Boolean get() = this != FREE
    }

    /**
     * The entitlementSource property is null when the payload omits entitlement_source.
     */
    @Serializable
    enum class EntitlementSource {
        @SerialName("self") SELF,
        @SerialName("group") GROUP,
        @SerialName("membership_group") MEMBERSHIP_GROUP
    }
}
