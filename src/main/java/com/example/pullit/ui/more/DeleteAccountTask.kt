/*
 * Deletes the account through the auth manager and reports the result through two Compose state
 * flags that the caller observes.
 */
package com.example.pullit.ui.more

import android.content.Context
import android.util.Log
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.example.pullit.auth.AuthManager
import com.example.pullit.data.local.AppDatabase

internal class DeleteAccountTask(
    private val context: Context,
    private val authManager: AuthManager,
    private val isDeletingAccount: MutableState<Boolean>,
    private val showDeleteAccountDialog: MutableState<Boolean>
) {
    suspend fun run() {
        // The shared database instance is fetched here and handed to deleteAccount.
        val db = AppDatabase.getInstance(context)
        // A failed deletion is logged and told to the user, and its dialog stays open.
        try {
            authManager.deleteAccount(db)
            showDeleteAccountDialog.value = false
        } catch (e: Exception) {
            Log.e("MoreScreen", "Delete account failed", e)
            Toast.makeText(context, "Delete account failed", Toast.LENGTH_SHORT).show()
        }
        // This runs after both the success path and the caught-failure path, so the progress flag
        // is reset either way.
        isDeletingAccount.value = false
    }
}
