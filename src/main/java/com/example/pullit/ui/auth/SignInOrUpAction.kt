/*
 * Runs one email sign-up or sign-in attempt, picked by isSignUp, and writes loading, success and
 * error results into caller-owned Compose state.
 */
package com.example.pullit.ui.auth

import android.util.Log
import androidx.compose.runtime.MutableState
import com.example.pullit.auth.AuthManager
import com.example.pullit.ui.AppStrings

internal suspend fun signInOrUpAction(
    authManager: AuthManager,
    strings: AppStrings,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    isSignUp: MutableState<Boolean>,
    email: MutableState<String>,
    password: MutableState<String>,
    emailSignUpSuccess: MutableState<Boolean>,
) {
    isLoading.value = true
    // Clears an earlier error before this attempt.
    errorMessage.value = null
    try {
        if (isSignUp.value) {
            val needsConfirmation = authManager.signUp(email.value.trim(), password.value)
            // Only a true signUp result sets the success flag; false leaves it unchanged.
            if (needsConfirmation) emailSignUpSuccess.value = true
        } else {
            authManager.signIn(email.value.trim(), password.value)
        }
    } catch (e: Exception) {
        Log.e("AuthScreen", "Auth error: ${e::class.simpleName}: ${e.message}", e)
        errorMessage.value = friendlyAuthError(e, strings)
    }
    // Runs whether the attempt succeeded or a caught exception set the error.
    isLoading.value = false
}
