package com.example.pullit.ui.more

import android.content.Context
import android.util.Log

import androidx.compose.runtime.MutableState

import com.example.pullit.auth.AuthManager
import com.example.pullit.data.local.AppDatabase

internal class DeleteAccountTask(
    private val context: Context,
    private val authManager: AuthManager,
    private val isDeletingAccount: MutableState<Boolean>,
    private val showDeleteAccountDialog: MutableState<Boolean>
) {
    @Suppress("UNUSED")
    suspend fun run() {
        val db = AppDatabase.getInstance(context)
        // A failed deletion is only logged. The flags below reset either way, so the dialog
        // closes.
        try {
            authManager.deleteAccount(db)
        } catch (e: Exception) {
            Log.e("MoreScreen", "Delete account failed", e)
        }
        isDeletingAccount.value = false
        showDeleteAccountDialog.value = false
    }
}
