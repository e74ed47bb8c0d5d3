/*
 * Builds fixed lists of paywall plan cards, with every title and price label hard-coded per
 * language. Each public function first turns the app language into one of three text variants
 * through the private variant mapping. It then picks each string with an exhaustive when over that
 * variant. Individual plans are monthly, annual and lifetime, group plans are duo and family
 * options, and groupHeader supplies their heading. Prices are display strings only, so changing a
 * price means editing the literal in every variant branch.
 */
package com.example.pullit.ui.more

import com.example.pullit.data.AppLanguage
import java.util.Locale

object PaywallPlanCatalog {
    /**
     * Returns three cards in this order: monthly, annual, lifetime. Only the annual card sets
     * isBestValue.
     */
    fun individualPlans(language: AppLanguage): List<PaywallPlanCardInfo> {
        val variant = variant(language)

        return listOf(
            PaywallPlanCardInfo(
                productId = "com.pullit.recipes.monthly",
                title = when (variant) {
                    TextVariant.EN -> "Monthly"
                    // Both Chinese variants share one branch because the text is the same in
                    // either script.
                    TextVariant.ZH_HANS, TextVariant.ZH_HANT -> "月付"
                },
                price = when (variant) {
                    TextVariant.EN -> "$0.99 / mo"
                    TextVariant.ZH_HANS, TextVariant.ZH_HANT -> "¥8 / 月"
                },
                audience = PaywallPlanAudience.INDIVIDUAL,
            ),
            PaywallPlanCardInfo(
                productId = "com.pullit.recipes.annual",
                title = when (variant) {
                    TextVariant.EN -> "Annual"
                    TextVariant.ZH_HANS -> "年付"
                    TextVariant.ZH_HANT -> "年付"
                },
                price = when (variant) {
                    TextVariant.EN -> "$11.99 / yr"
                    TextVariant.ZH_HANS -> "¥88 / 年"
                    TextVariant.ZH_HANT -> "¥88 / 年"
                },
                isBestValue = true,
                audience = PaywallPlanAudience.INDIVIDUAL,
            ),
            PaywallPlanCardInfo(
                productId = "com.pullit.recipes.lifetime",
                title = when (variant) {
                    TextVariant.EN -> "Lifetime"
                    TextVariant.ZH_HANS -> "永久"
                    TextVariant.ZH_HANT -> "永久"
                },
                price = when (variant) {
                    TextVariant.EN -> "$17.99 one-time"
                    TextVariant.ZH_HANS -> "¥128 · 永久"
                    TextVariant.ZH_HANT -> "¥128 · 永久"
                },
                audience = PaywallPlanAudience.INDIVIDUAL,
            ),
        )
    }

    /**
     * Returns six cards in this order: duo monthly, duo annual, family monthly, family annual, duo
     * lifetime, family lifetime. None is marked best value.
     */
    fun groupPlans(language: AppLanguage): List<PaywallPlanCardInfo> {
        val variant = variant(language)

        return listOf(
            PaywallPlanCardInfo(
                productId = "com.pullit.recipes.duoMonthly",
                title = when (variant) {
                    TextVariant.EN -> "Duo Monthly Membership"
                    TextVariant.ZH_HANS -> "双人月会员"
                    TextVariant.ZH_HANT -> "雙人月會員"
                },
                price = when (variant) {
                    TextVariant.EN -> "$1.99 / mo"
                    // Both Chinese variants share one price label here. The later cards list each
                    // variant separately, even where the text matches.
                    TextVariant.ZH_HANS, TextVariant.ZH_HANT -> "¥12 / 月"
                },
                audience = PaywallPlanAudience.GROUP,
            ),
            PaywallPlanCardInfo(
                productId = "com.pullit.recipes.duoAnnual",
                title = when (variant) {
                    TextVariant.EN -> "Duo Annual Membership"
                    TextVariant.ZH_HANS -> "双人年会员"
                    TextVariant.ZH_HANT -> "雙人年會員"
                },
                price = when (variant) {
                    TextVariant.EN -> "$17.99 / yr"
                    TextVariant.ZH_HANS -> "¥128 / 年"
                    TextVariant.ZH_HANT -> "¥128 / 年"
                },
                audience = PaywallPlanAudience.GROUP,
            ),
            PaywallPlanCardInfo(
                productId = "com.pullit.recipes.familyMonthly",
                title = when (variant) {
                    // The six-person limit exists only as text in these titles. No field of the
                    // card carries it.
                    TextVariant.EN -> "Family Monthly Membership (up to 6 people)"
                    TextVariant.ZH_HANS -> "家庭月会员（最多6人）"
                    TextVariant.ZH_HANT -> "家庭月會員（最多6人）"
                },
                price = when (variant) {
                    TextVariant.EN -> "$2.99 / mo"
                    TextVariant.ZH_HANS -> "¥18 / 月"
                    TextVariant.ZH_HANT -> "¥18 / 月"
                },
                audience = PaywallPlanAudience.GROUP,
            ),
            PaywallPlanCardInfo(
                productId = "com.pullit.recipes.familyYearly",
                title = when (variant) {
                    TextVariant.EN -> "Family Annual Membership (up to 6 people)"
                    TextVariant.ZH_HANS -> "家庭年会员（最多6人）"
                    TextVariant.ZH_HANT -> "家庭年會員（最多6人）"
                },
                price = when (variant) {
                    TextVariant.EN -> "$27.99 / yr"
                    TextVariant.ZH_HANS -> "¥198 / 年"
                    TextVariant.ZH_HANT -> "¥198 / 年"
                },
                audience = PaywallPlanAudience.GROUP,
            ),
            PaywallPlanCardInfo(
                productId = "com.pullit.recipes.duoLifetime",
                title = when (variant) {
                    TextVariant.EN -> "Duo Lifetime Membership"
                    TextVariant.ZH_HANS -> "双人终身会员"
                    TextVariant.ZH_HANT -> "雙人終身會員"
                },
                price = when (variant) {
                    TextVariant.EN -> "$37.99 one-time"
                    TextVariant.ZH_HANS -> "¥268 一次性买断"
                    TextVariant.ZH_HANT -> "¥268 一次性買斷"
                },
                audience = PaywallPlanAudience.GROUP,
            ),
            PaywallPlanCardInfo(
                productId = "com.pullit.recipes.familyLifetime",
                title = when (variant) {
                    TextVariant.EN -> "Family Lifetime Membership (up to 6 people)"
                    TextVariant.ZH_HANS -> "家庭终身会员（最多6人）"
                    TextVariant.ZH_HANT -> "家庭終身會員（最多6人）"
                },
                price = when (variant) {
                    TextVariant.EN -> "$82.99 launch price"
                    TextVariant.ZH_HANS -> "¥588 首发价"
                    TextVariant.ZH_HANT -> "¥588 首發價"
                },
                originalPrice = when (variant) {
                    TextVariant.EN -> "Was $96.99"
                    TextVariant.ZH_HANS -> "原价 ¥688"
                    TextVariant.ZH_HANT -> "原價 ¥688"
                },
                audience = PaywallPlanAudience.GROUP,
            ),
        )
    }

    /**
     * Gives the heading text for the group plan section, using the same variant rules as the plan
     * lists.
     */
    fun groupHeader(language: AppLanguage): String = when (variant(language)) {
        TextVariant.EN -> "Family / Duo Plans"
        TextVariant.ZH_HANS -> "家庭/双人 方案"
        TextVariant.ZH_HANT -> "家庭/雙人 方案"
    }

    /**
     * The three explicit languages map directly. SYSTEM reads the default locale on every call
     * with nothing cached, so a changed locale takes effect on the next call.
     */
    private fun variant(language: AppLanguage): TextVariant = when (language) {
        AppLanguage.ENGLISH -> TextVariant.EN
        AppLanguage.CHINESE -> TextVariant.ZH_HANS
        AppLanguage.TRADITIONAL_CHINESE -> TextVariant.ZH_HANT
        AppLanguage.SYSTEM -> {
            val locale = Locale.getDefault()
            // Any language other than Chinese, whatever its region, falls back to the English
            // text.
            if (locale.language == "zh") {
                val region = locale.country
                // Any one condition is enough. A locale of zh with script Hans and region HK still
                // gives ZH_HANT because of the region. zh_CN, or a bare zh with no script or
                // country, gives ZH_HANS.
                if (locale.script == "Hant" || region == "TW" || region == "HK" || region == "MO") {
                    TextVariant.ZH_HANT
                } else {
                    TextVariant.ZH_HANS
                }
            } else {
                TextVariant.EN
            }
        }
    }

    /**
     * This enum is private, so callers pass AppLanguage instead. Adding a constant here makes
     * every when above fail to compile until it gains a branch, because they are exhaustive
     * expressions.
     */
    private enum class TextVariant {
        EN,
        ZH_HANS,
        ZH_HANT,
    }
}
