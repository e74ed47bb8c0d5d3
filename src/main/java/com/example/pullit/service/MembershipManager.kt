/*
 * Holds the signed-in user's membership status and seat group as observable state flows, filled by
 * network calls through ApiClient. A status refresh reads the user id from a bound provider and
 * first shows that user's cached status. It applies a fetched status only if the same user is
 * still signed in, then caches it for next time. The join, leave, remove-member and redeem calls
 * each post a request, check that the response decodes, then fetch status again. All but redeem
 * also fetch the group again. Until bindUserIdProvider is called, the default provider returns a
 * blank id, so refreshes just clear the status.
 */
package com.example.pullit.service

import android.content.Context
import com.example.pullit.data.model.MembershipSeatGroup
import com.example.pullit.data.model.MembershipSeatGroupEnvelope
import com.example.pullit.data.model.MembershipStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

class MembershipManager(private val appContext: Context) {
    private val statusCache = MembershipStatusCache(
        appContext.getSharedPreferences("membership-status", Context.MODE_PRIVATE)
    )
    private val _status = MutableStateFlow<MembershipStatus?>(null)
    val status: StateFlow<MembershipStatus?> = _status.asStateFlow()
    private val _isStatusRefreshUnavailable = MutableStateFlow(false)
    val isStatusRefreshUnavailable: StateFlow<Boolean> = _isStatusRefreshUnavailable.asStateFlow()

    /**
     * These getters fall back to fixed defaults while no status is loaded: 5 remaining, inactive,
     * and an empty referral code.
     */
    val weeklyRemaining: Int get() = _status.value?.weeklyRemaining ?: 5
    val isActive: Boolean get() = _status.value?.isActive ?: false
    val referralCode: String get() = _status.value?.referralCode ?: ""

    /**
     * Errors inside refreshStatus are caught and reported through isStatusRefreshUnavailable, so
     * callers awaiting this never see a network exception.
     */
    suspend fun fetchStatusSuspending() {
        refreshStatus()
    }

    /**
     * Volatile because refreshes read this on IO threads while other threads may set it.
     */
    @Volatile
    private var userIdProvider: () -> String? = { "" }

    fun bindUserIdProvider(provider: () -> String?) {
        userIdProvider = provider
    }

    /**
     * This is the user whose status is currently in _status. It lets prepareStatusForUser skip
     * reloading the cache when the user is unchanged.
     */
    @Volatile
    private var statusUserId: String? = null

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope for later fetches.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun fetchStatus() {
        scope.launch {
            refreshStatus()
            // Group fetch errors are dropped here, which leaves membershipGroup unchanged.
            runCatching { fetchMembershipGroupSuspending() }
        }
    }

    private suspend fun refreshStatus() {
        val userId = userIdProvider()
        prepareStatusForUser(userId)
        // With no signed-in user, the status was just cleared and no request is sent.
        if (userId.isNullOrBlank()) return

        val result = runCatching {
            ApiClient.withRetries { ApiClient.getMembershipStatus() }
        }

        result.onSuccess { status ->
            if (isCurrentUser(userId)) {
                _status.value = status
                _isStatusRefreshUnavailable.value = false
                statusCache.save(userId, status)
            }
        }.onFailure {
            if (isCurrentUser(userId)) {
                // The previous or cached status stays visible; only the unavailable flag is
                // raised.
                _isStatusRefreshUnavailable.value = true
            }
        }
    }

    // Shows the cached status when the signed-in user changes; clears it when nobody is signed in.
    private fun prepareStatusForUser(userId: String?) {
        if (userId.isNullOrBlank()) {
            statusUserId = null
            _status.value = null
            _isStatusRefreshUnavailable.value = false
            return
        }
        // For the same user, the current status is kept so a refresh does not fall back to the
        // older cached value.
        if (statusUserId == userId) return
        statusUserId = userId
        _status.value = statusCache.restore(userId)
        _isStatusRefreshUnavailable.value = false
    }

    // A response is only applied if the user did not change while the request was running.
    private fun isCurrentUser(userId: String): Boolean {
        // Both the stored id and the live provider are checked, because the provider can change
        // before prepareStatusForUser runs again.
        return statusUserId == userId && userIdProvider() == userId
    }

    private val _membershipGroup = MutableStateFlow<MembershipSeatGroup?>(null)
    val membershipGroup: StateFlow<MembershipSeatGroup?> = _membershipGroup.asStateFlow()

    suspend fun fetchMembershipGroupSuspending() {
        // Request errors propagate, and decode errors are wrapped as DecodingError. A null group
        // in the envelope clears membershipGroup.
        val data = ApiClient.requestBytes("GET", "/api/membership-group", timeoutMs = 30_000)
        val envelope = try {
            ApiClient.json.decodeFromString<MembershipSeatGroupEnvelope>(data.decodeToString())
        } catch (e: Exception) {
            throw ApiError.DecodingError(e)
        }
        _membershipGroup.value = envelope.group
    }

    @Serializable
    private data class JoinMembershipGroupBody(val code: String)

    suspend fun joinMembershipGroup(code: String) {
        /**
         * For example, " ab12 " becomes "AB12".
         */
        val normalized = code.trim().uppercase()
        val body = ApiClient.json.encodeToString(JoinMembershipGroupBody(code = normalized))
        val data = ApiClient.requestBytes(
            method = "POST",
            path = "/api/membership-group/join",
            body = body,
            timeoutMs = 30_000,
        )
        /**
         * The response is decoded only to confirm its shape, and success is not checked. A body
         * with success false still leads to the refreshes below.
         */
        @Suppress("UNUSED_VARIABLE")
        val response = try {
            ApiClient.json.decodeFromString<JoinMembershipGroupResponse>(data.decodeToString())
        } catch (e: Exception) {
            throw ApiError.DecodingError(e)
        }
        /**
         * Status refreshes before the group. A failed group fetch makes this call throw even
         * though the join request already returned.
         */
        fetchStatusSuspending()
        fetchMembershipGroupSuspending()
    }

    @Serializable
    private data class JoinMembershipGroupResponse(
        val success: Boolean = false,
        @SerialName("group_id") val groupId: String = ""
    )

    suspend fun leaveMembershipGroup() {
        val body = encodePostBody(null)
        val data = ApiClient.requestBytes(
            method = "POST",
            path = "/api/membership-group/leave",
            body = body,
            timeoutMs = 30_000,
        )
        @Suppress("UNUSED_VARIABLE")
        val response = try {
            ApiClient.json.decodeFromString<LeaveMembershipGroupResponse>(data.decodeToString())
        } catch (e: Exception) {
            throw ApiError.DecodingError(e)
        }
        fetchStatusSuspending()
        fetchMembershipGroupSuspending()
    }

    @Serializable
    private data class LeaveMembershipGroupResponse(
        val success: Boolean = false
    )

    @Serializable
    private data class RemoveMembershipGroupBody(@SerialName("user_id") val userId: String)

    suspend fun removeMembershipGroupMember(userId: String) {
        /**
         * For example, "AbC" becomes "abc".
         */
        val normalized = userId.lowercase()
        val body = ApiClient.json.encodeToString(RemoveMembershipGroupBody(userId = normalized))
        val data = ApiClient.requestBytes(
            method = "POST",
            path = "/api/membership-group/remove-member",
            body = body,
            timeoutMs = 30_000,
        )
        @Suppress("UNUSED_VARIABLE")
        val response = try {
            ApiClient.json.decodeFromString<RemoveMembershipGroupResponse>(data.decodeToString())
        } catch (e: Exception) {
            throw ApiError.DecodingError(e)
        }
        fetchStatusSuspending()
        fetchMembershipGroupSuspending()
    }

    @Serializable
    private data class RemoveMembershipGroupResponse(
        val success: Boolean = false
    )

    @Serializable
    private data class RedeemBody(val code: String)

    @Serializable
    private data class RedeemResponse(
        val success: Boolean = false,
        @SerialName("referrer_name") val referrerName: String = ""
    )

    suspend fun redeemInviteCode(code: String): String {
        /**
         * The code is uppercased but, unlike joinMembershipGroup, not trimmed.
         */
        val body = ApiClient.json.encodeToString(RedeemBody(code = code.uppercase()))
        val data = ApiClient.requestBytes(
            method = "POST",
            path = "/api/membership/referral/redeem",
            body = body,
            timeoutMs = 30_000,
        )
        val response = try {
            ApiClient.json.decodeFromString<RedeemResponse>(data.decodeToString())
        } catch (e: Exception) {
            throw ApiError.DecodingError(e)
        }
        /**
         * Only status is refreshed here. The returned name is empty when the response omits
         * referrer_name.
         */
        fetchStatusSuspending()
        return response.referrerName
    }
}
