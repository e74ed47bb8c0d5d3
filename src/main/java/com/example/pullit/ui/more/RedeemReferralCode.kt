/*
 * Redeems the entered invite code and writes the outcome into Compose state: a formatted month
 * count on success, error text on failure.
 */
package com.example.pullit.ui.more

import androidx.compose.runtime.MutableState
import com.example.pullit.service.MembershipManager

internal suspend fun redeemReferralCode(
    manager: MembershipManager,
    input: MutableState<String>,
    strings: MembershipStrings,
    success: MutableState<String?>,
    error: MutableState<String?>,
    redeeming: MutableState<Boolean>,
) {
    runCatching { manager.redeemInviteCode(input.value) }
        .onSuccess { months ->
            success.value = String.format(strings.referralSuccessMessageFmt, months)
        }
        .onFailure { e ->
            val message = e.message?.takeIf { it.isNotBlank() } ?: strings.referralAlreadyRedeemed
            // The message falls back to the already-redeemed text when the exception's message is
            // missing or blank.
            error.value = message
        }
    // This runs after either outcome.
    redeeming.value = false
}
