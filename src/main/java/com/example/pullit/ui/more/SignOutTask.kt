/*
 * Wraps the auth manager's sign-out as one suspend call.
 */
package com.example.pullit.ui.more

import com.example.pullit.auth.AuthManager

internal class SignOutTask(
    private val authManager: AuthManager
) {
    suspend fun run() = authManager.signOut()
}
