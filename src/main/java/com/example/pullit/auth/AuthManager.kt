package com.example.pullit.auth

import android.util.Log
import com.example.pullit.data.local.AppDatabase
import com.example.pullit.data.sync.MigrationService
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * The signed-in account, through Supabase auth (e-mail and password). The display name is kept in
 * the user's metadata under "display_name"; a signed-in user without one is asked for it first.
 */
class AuthManager(
    private val db: AppDatabase,
    private val migrationService: MigrationService,
) {
    private val auth get() = SupabaseManager.client.auth

    private val _userId = MutableStateFlow<String?>(null)
    val userId: StateFlow<String?> = _userId.asStateFlow()
    val currentUserId: String? get() = _userId.value

    private val _isAuthenticated = MutableStateFlow(false)
    val isAuthenticated: StateFlow<Boolean> = _isAuthenticated.asStateFlow()

    /** True until [initialize] has restored (or not) the stored session. */
    private val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _needsDisplayName = MutableStateFlow(false)
    val needsDisplayName: StateFlow<Boolean> = _needsDisplayName.asStateFlow()

    private val _email = MutableStateFlow<String?>(null)
    val email: StateFlow<String?> = _email.asStateFlow()

    private val _displayName = MutableStateFlow<String?>(null)
    val displayName: StateFlow<String?> = _displayName.asStateFlow()

    /** Restores the stored session, if any; a failure leaves the app signed out. */
    suspend fun initialize() {
        runCatching {
            auth.awaitInitialization()
            publish(auth.currentUserOrNull())
        }.onFailure { Log.e(TAG, "Auth initialization failed", it) }
        _isLoading.value = false
    }

    /** Returns true when the e-mail must be confirmed before the first sign-in. */
    suspend fun signUp(email: String, password: String): Boolean {
        auth.signUpWith(Email) {
            this.email = email
            this.password = password
        }
        val user = auth.currentSessionOrNull()?.let { auth.currentUserOrNull() } ?: return true
        onSignedIn(user)
        return false
    }

    suspend fun signIn(email: String, password: String) {
        auth.signInWith(Email) {
            this.email = email
            this.password = password
        }
        onSignedIn(auth.currentUserOrNull() ?: auth.retrieveUserForCurrentSession(updateSession = true))
    }

    suspend fun resetPassword(email: String) {
        auth.resetPasswordForEmail(email)
    }

    suspend fun signOut() {
        try {
            auth.signOut()
        } finally {
            publish(null)
        }
    }

    /** Removes the account on the server, then every local row, then the session on this device. */
    suspend fun deleteAccount(db: AppDatabase) {
        SupabaseManager.client.postgrest.rpc("delete_user")
        withContext(Dispatchers.IO) { db.clearAllTables() }
        auth.clearSession()
        publish(null)
    }

    suspend fun updateDisplayName(name: String) {
        val user = auth.updateUser {
            data = buildJsonObject { put(DISPLAY_NAME_KEY, name) }
        }
        publish(user)
    }

    // Rows made on this device while signed out move to the account before its id is published,
    // so the pull and push that follow the new id see them.
    private suspend fun onSignedIn(user: UserInfo) {
        runCatching { migrationService.migrateLocalData(user.id, db) }
            .onFailure { Log.e(TAG, "Local data migration failed", it) }
        publish(user)
    }

    private fun publish(user: UserInfo?) {
        val name = user?.userMetadata?.get(DISPLAY_NAME_KEY)?.jsonPrimitive?.contentOrNull
        _email.value = user?.email
        _displayName.value = name
        _needsDisplayName.value = user != null && name.isNullOrBlank()
        _isAuthenticated.value = user != null
        _userId.value = user?.id
    }

    private companion object {
        const val TAG = "AuthManager"
        const val DISPLAY_NAME_KEY = "display_name"
    }
}
