/*
 * Requests a password reset for the trimmed email in Compose state, recording success or a
 * friendly error message.
 */
package com.example.pullit.ui.auth

import androidx.compose.runtime.MutableState
import com.example.pullit.auth.AuthManager
import com.example.pullit.ui.AppStrings

internal suspend fun resetPasswordAction(
    authManager: AuthManager,
    strings: AppStrings,
    resetEmail: MutableState<String>,
    resetSent: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
) {
    try {
        authManager.resetPassword(resetEmail.value.trim())
        // Reached only if the request did not throw.
        resetSent.value = true
    } catch (e: Exception) {
        errorMessage.value = friendlyAuthError(e, strings)
    }
}
