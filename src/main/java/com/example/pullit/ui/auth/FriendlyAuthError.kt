package com.example.pullit.ui.auth

import com.example.pullit.ui.AppStrings
import io.github.jan.supabase.auth.exception.AuthWeakPasswordException
import io.github.jan.supabase.exceptions.RestException
import java.io.IOException

/**
 * The text shown for a failed sign-in, sign-up or reset. Supabase names the failure by its error
 * code (newer servers) or by its message (older ones); both are matched.
 */
fun friendlyAuthError(e: Exception, strings: AppStrings): String {
    if (e is IOException) return strings.authErrorNetwork
    if (e is AuthWeakPasswordException) return strings.authErrorWeakPassword
    val rest = e as? RestException ?: return strings.authErrorUnknown
    val text = "${rest.error} ${rest.description}".lowercase()
    return when {
        "invalid_credentials" in text || "invalid login credentials" in text -> strings.authErrorInvalidCredentials
        "email_not_confirmed" in text || "email not confirmed" in text -> strings.authErrorEmailNotConfirmed
        "user_already_exists" in text || "email_exists" in text || "already registered" in text ->
            strings.authErrorUserAlreadyRegistered
        "weak_password" in text -> strings.authErrorWeakPassword
        "email_address_invalid" in text || ("validation_failed" in text && "email" in text) ->
            strings.authErrorInvalidEmail
        "rate_limit" in text || rest.statusCode == 429 -> strings.authErrorRateLimited
        else -> strings.authErrorUnknown
    }
}
