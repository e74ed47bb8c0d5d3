package com.example.pullit.ui.more

import com.example.pullit.auth.AuthManager

/**
 * run returns whatever authManager.signOut returns.
 */
private class SignOutTask(
    private val authManager: AuthManager
) {
    @Suppress("UNUSED")
    suspend fun run() = authManager.signOut()
}
