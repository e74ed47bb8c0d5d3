/*
 * Supplies the text for the membership, paywall and referral screens in three fixed sets: English,
 * Simplified Chinese and Traditional Chinese. rememberMembershipStrings reads the user's language
 * preference from the AppSettings StateFlow and passes it to forLanguage, which returns one of the
 * three shared instances. It re-resolves whenever that preference changes. The SYSTEM preference
 * is settled against the JVM default locale at the moment of each call. Fields ending in Fmt are
 * format patterns whose placeholders the caller must fill with String.format.
 */
package com.example.pullit.ui.more

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import com.example.pullit.data.AppLanguage
import com.example.pullit.data.AppSettings
import java.util.Locale

/**
 * Every field is required and has no default, so a new field must be added to all three instances
 * below or they stop compiling. Callers read these fields directly and never look text up by key.
 */
data class MembershipStrings(
    val membershipSection: String,
    val membershipFree: String,
    val membershipStatusLoading: String,
    val membershipStatusUnavailable: String,
    val membershipTrial: String,
    val membershipWeekly: String,
    val membershipMonthly: String,
    val membershipAnnual: String,
    val membershipLifetime: String,
    val memberUpgradeButton: String,
    val weeklyRemainingFmt: String,
    val referralRow: String,
    val cancel: String,
    val ok: String,
    // Paywall
    val paywallTitle: String,
    val paywallSubtitle: String,
    val featureUnlimited: String,
    val featureAllPlatforms: String,
    val featureSync: String,
    val freeTierDescription: String,
    val paywallPromoLabel: String,
    val paywallMonthly: String,
    val paywallAnnual: String,
    val paywallLifetimePlan: String,
    val paywallBestValue: String,
    val paywallInviteBanner: String,
    val paywallRestorePurchases: String,
    val paywallPrivacyPolicy: String,
    val paywallTermsOfUse: String,
    val paywallPurchaseError: String,
    // Referral
    val referralTitle: String,
    val referralSubtitle: String,
    val referralYourCode: String,
    val copyCode: String,
    val referralCopied: String,
    val referralShareButton: String,
    val referralEnterCodeTitle: String,
    val referralCodePlaceholder: String,
    val referralRedeemButton: String,
    val referralSuccessTitle: String,
    val referralErrorTitle: String,
    val referralSuccessMessageFmt: String,
    val referralAlreadyRedeemed: String,
    val referralShareMessageFmt: String,
) {
    // The three instances are built once, when the companion is first used, and then shared by
    // every caller; forLanguage never allocates.
    companion object {
        /**
         * EN is returned for the ENGLISH preference and for SYSTEM when the default locale's
         * language is anything but "zh". weeklyRemainingFmt takes an integer for %d.
         * referralSuccessMessageFmt and referralShareMessageFmt each take one string for %s.
         */
        private val EN = MembershipStrings(
            membershipSection = "Membership",
            membershipFree = "Free",
            membershipStatusLoading = "Loading membership status",
            membershipStatusUnavailable = "Membership status couldn’t be refreshed. Tap to retry.",
            membershipTrial = "Trial",
            membershipWeekly = "Weekly",
            membershipMonthly = "Monthly",
            membershipAnnual = "Annual",
            membershipLifetime = "Lifetime",
            memberUpgradeButton = "Upgrade",
            weeklyRemainingFmt = "%d imports left this week",
            referralRow = "Invite & Earn",
            cancel = "Cancel",
            ok = "OK",
            paywallTitle = "Unlock Pullit Pro",
            paywallSubtitle = "Unlimited recipe imports and cloud sync",
            featureUnlimited = "Unlimited imports",
            featureAllPlatforms = "All platforms supported",
            featureSync = "Cloud sync",
            freeTierDescription = "Free plan: 5 imports per week",
            paywallPromoLabel = "Limited-time offer",
            paywallMonthly = "Monthly",
            paywallAnnual = "Annual",
            paywallLifetimePlan = "Lifetime",
            paywallBestValue = "Best value",
            paywallInviteBanner = "Have an invite code? Tap to redeem",
            paywallRestorePurchases = "Restore purchases",
            paywallPrivacyPolicy = "Privacy Policy",
            paywallTermsOfUse = "Terms of Use",
            paywallPurchaseError = "Purchase error",
            referralTitle = "Invite Friends",
            referralSubtitle = "You both get a free week when a friend joins",
            referralYourCode = "Your code",
            copyCode = "Copy code",
            referralCopied = "Copied",
            referralShareButton = "Share",
            referralEnterCodeTitle = "Enter an invite code",
            referralCodePlaceholder = "ABCDEF",
            referralRedeemButton = "Redeem",
            referralSuccessTitle = "Success",
            referralErrorTitle = "Couldn't redeem",
            referralSuccessMessageFmt = "You and %s both got a free week!",
            referralAlreadyRedeemed = "This code can't be redeemed",
            referralShareMessageFmt = "Join me on 谱提 Pullit! Use my code %s",
        )

        /**
         * ZH serves the CHINESE preference, and SYSTEM Chinese locales with no traditional marker.
         * For example, zh-CN, zh-SG and a bare "zh" with an empty country all land here.
         */
        private val ZH = MembershipStrings(
            membershipSection = "会员",
            membershipFree = "免费",
            membershipStatusLoading = "正在加载会员状态",
            membershipStatusUnavailable = "会员状态暂时无法刷新，点击重试",
            membershipTrial = "试用",
            membershipWeekly = "周会员",
            membershipMonthly = "月会员",
            membershipAnnual = "年会员",
            membershipLifetime = "永久会员",
            memberUpgradeButton = "升级",
            weeklyRemainingFmt = "本周还可导入 %d 次",
            referralRow = "邀请有礼",
            cancel = "取消",
            ok = "好",
            paywallTitle = "解锁 谱提 Pro",
            paywallSubtitle = "无限菜谱导入与云同步",
            featureUnlimited = "无限导入",
            featureAllPlatforms = "支持全部平台",
            featureSync = "云端同步",
            freeTierDescription = "免费版：每周 5 次导入",
            paywallPromoLabel = "限时优惠",
            paywallMonthly = "月付",
            paywallAnnual = "年付",
            paywallLifetimePlan = "永久",
            paywallBestValue = "最超值",
            paywallInviteBanner = "有邀请码？点击兑换",
            paywallRestorePurchases = "恢复购买",
            paywallPrivacyPolicy = "隐私政策",
            paywallTermsOfUse = "使用条款",
            paywallPurchaseError = "购买出错",
            referralTitle = "邀请好友",
            referralSubtitle = "好友加入，双方各得一周免费",
            referralYourCode = "你的邀请码",
            copyCode = "复制邀请码",
            referralCopied = "已复制",
            referralShareButton = "分享",
            referralEnterCodeTitle = "输入邀请码",
            referralCodePlaceholder = "ABCDEF",
            referralRedeemButton = "兑换",
            referralSuccessTitle = "成功",
            referralErrorTitle = "兑换失败",
            referralSuccessMessageFmt = "你和 %s 都获得了一周免费！",
            referralAlreadyRedeemed = "该邀请码无法兑换",
            referralShareMessageFmt = "来 谱提 Pullit 和我一起做菜！我的邀请码：%s",
        )

        /**
         * ZH_HANT mirrors ZH field for field in Traditional characters. It serves the
         * TRADITIONAL_CHINESE preference and SYSTEM locales that the check in forLanguage marks as
         * traditional.
         */
        private val ZH_HANT = MembershipStrings(
            membershipSection = "會員",
            membershipFree = "免費",
            membershipStatusLoading = "正在載入會員狀態",
            membershipStatusUnavailable = "會員狀態暫時無法重新整理，點擊重試",
            membershipTrial = "試用",
            membershipWeekly = "週會員",
            membershipMonthly = "月會員",
            membershipAnnual = "年會員",
            membershipLifetime = "永久會員",
            memberUpgradeButton = "升級",
            weeklyRemainingFmt = "本週還可匯入 %d 次",
            referralRow = "邀請有禮",
            cancel = "取消",
            ok = "好",
            paywallTitle = "解鎖 譜提 Pro",
            paywallSubtitle = "無限食譜匯入與雲端同步",
            featureUnlimited = "無限匯入",
            featureAllPlatforms = "支援全部平台",
            featureSync = "雲端同步",
            freeTierDescription = "免費版：每週 5 次匯入",
            paywallPromoLabel = "限時優惠",
            paywallMonthly = "月付",
            paywallAnnual = "年付",
            paywallLifetimePlan = "永久",
            paywallBestValue = "最超值",
            paywallInviteBanner = "有邀請碼？點擊兌換",
            paywallRestorePurchases = "恢復購買",
            paywallPrivacyPolicy = "隱私政策",
            paywallTermsOfUse = "使用條款",
            paywallPurchaseError = "購買出錯",
            referralTitle = "邀請好友",
            referralSubtitle = "好友加入，雙方各得一週免費",
            referralYourCode = "你的邀請碼",
            copyCode = "複製邀請碼",
            referralCopied = "已複製",
            referralShareButton = "分享",
            referralEnterCodeTitle = "輸入邀請碼",
            referralCodePlaceholder = "ABCDEF",
            referralRedeemButton = "兌換",
            referralSuccessTitle = "成功",
            referralErrorTitle = "兌換失敗",
            referralSuccessMessageFmt = "你和 %s 都獲得了一週免費！",
            referralAlreadyRedeemed = "該邀請碼無法兌換",
            referralShareMessageFmt = "來 譜提 Pullit 和我一起做菜！我的邀請碼：%s",
        )

        /**
         * The when has no else branch and is used as an expression, so it must cover every
         * AppLanguage value. Adding a language makes this fail to compile until a branch is added.
         */
        fun forLanguage(lang: AppLanguage): MembershipStrings = when (lang) {
            AppLanguage.CHINESE -> ZH
            AppLanguage.TRADITIONAL_CHINESE -> ZH_HANT
            AppLanguage.ENGLISH -> EN
            AppLanguage.SYSTEM -> {
                // The default locale is read on every call and never cached. A change to the
                // process default is picked up the next time this runs.
                val loc = Locale.getDefault()
                if (loc.language == "zh") {
                    val country = loc.country
                    // A locale counts as traditional if either its script subtag is "Hant" or its
                    // region is TW, HK or MO. For example, zh-Hant-US matches on script alone, and
                    // zh-TW with an empty script matches on country. zh-CN fails both tests and
                    // falls through to ZH.
                    val isTraditional = loc.script == "Hant" ||
                        country == "TW" || country == "HK" || country == "MO"
                    if (isTraditional) ZH_HANT else ZH
                } else EN
            }
        }
    }
}

/**
 * Compose helper that picks the right `MembershipStrings` instance based on
 * the user's language preference, observed from the `AppSettings`
 * StateFlow via `collectAsState()`.
 */
@Composable
internal fun rememberMembershipStrings(): MembershipStrings {
    // The Context is used only to reach the AppSettings instance. Reading LocalContext ties this
    // helper to composition, so it can only run inside a @Composable.
    val ctx = LocalContext.current
    // collectAsState starts from the StateFlow's current value and schedules a recomposition
    // whenever the language preference emits a new value. That recomposition calls forLanguage
    // again below.
    val lang by AppSettings.getInstance(ctx).language.collectAsState()
    // Returns one of the shared companion instances, so callers can compare results by reference
    // or by equals without cost.
    return MembershipStrings.forLanguage(lang)
}

/**
 * Returns true when the app language is Chinese: Simplified or Traditional
 * Chinese, or the system setting when the default locale's language is "zh".
 */
@Composable
internal fun rememberAppIsChinese(): Boolean {
    // Reads the same preference as rememberMembershipStrings, so both helpers recompose together
    // when the language changes.
    val ctx = LocalContext.current
    val lang by AppSettings.getInstance(ctx).language.collectAsState()
    // SYSTEM resolves via Locale.getDefault().
    return when (lang) {
        // Both Chinese preferences answer true directly, without looking at the device locale.
        AppLanguage.CHINESE,
        AppLanguage.TRADITIONAL_CHINESE -> true
        AppLanguage.ENGLISH -> false
        // Only the language code is checked here; script and country are ignored. This returns
        // true for exactly the SYSTEM locales for which forLanguage picks ZH or ZH_HANT, so the
        // result matches whichever string set is in use. For example, zh-TW and zh-CN both give
        // true, while en-US gives false.
        AppLanguage.SYSTEM -> Locale.getDefault().language == "zh"
    }
}
