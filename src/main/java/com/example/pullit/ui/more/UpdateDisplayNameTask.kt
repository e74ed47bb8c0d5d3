/*
 * Sends an already-trimmed display name to the auth manager, then clears the updating flag and
 * closes the dialog.
 */
package com.example.pullit.ui.more

import androidx.compose.runtime.MutableState

import com.example.pullit.auth.AuthManager

internal class UpdateDisplayNameTask(
    private val authManager: AuthManager,
    private val trimmed: String,
    private val isUpdating: MutableState<Boolean>,
    private val showDisplayNameDialog: MutableState<Boolean>
) {
    suspend fun run() {
        authManager.updateDisplayName(trimmed)
        // This line is reached only if updateDisplayName returns normally; a thrown error leaves
        // both flags unchanged.
        isUpdating.value = false
        showDisplayNameDialog.value = false
    }
}
