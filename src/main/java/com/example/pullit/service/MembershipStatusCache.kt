/*
 * Keeps a per-user JSON snapshot of membership status in SharedPreferences so it can grant offline
 * access only while still valid. Both save and restore run the same validity check against the
 * injected clock. A snapshot that fails the check, or that fails to decode, is removed rather than
 * stored. A snapshot is valid only if it is active and not FREE. LIFETIME is always valid, and any
 * other tier needs an expiry that parses to a time after now.
 */
package com.example.pullit.service

import android.content.SharedPreferences
import com.example.pullit.data.model.MembershipStatus
import java.time.Instant
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter

class MembershipStatusCache(
    private val preferences: SharedPreferences,
    private val now: () -> Instant = { Instant.now() },
) {
    fun restore(userId: String): MembershipStatus? {
        val key = keyFor(userId)
        val cached = preferences.getString(key, null) ?: return null
        val membership = runCatching {
            ApiClient.json.decodeFromString<MembershipStatus>(cached)
        }.getOrNull()
        // A decode failure and an expired or invalid status both reach this branch, and the entry
        // is deleted so the bad value is not read again.
        return membership?.takeIf { isValidOfflineStatus(it, now()) } ?: run {
            preferences.edit().remove(key).apply()
            null
        }
    }

    fun save(userId: String, status: MembershipStatus) {
        val key = keyFor(userId)
        if (isValidOfflineStatus(status, now())) {
            preferences.edit()
                .putString(key, ApiClient.json.encodeToString(status))
                .apply()
        } else {
            // Never allow a cleared or former member's snapshot to grant offline access.
            preferences.edit().remove(key).apply()
        }
    }

    private fun keyFor(userId: String): String = KEY_PREFIX + userId

    companion object {
        private const val KEY_PREFIX = "membership-status."

        internal fun isValidOfflineStatus(status: MembershipStatus, now: Instant): Boolean {
            if (!status.isActive || status.tier == MembershipStatus.Tier.FREE) return false
            if (status.tier == MembershipStatus.Tier.LIFETIME) return true

            val expiresAt = status.expiresAt
                ?.let(::parseInstant)
            // A missing or unparseable expiry gives null, which counts as invalid, and an expiry
            // equal to now is also rejected.
            return expiresAt?.isAfter(now) == true
        }

        private fun parseInstant(value: String): Instant? {
            val normalized = replaceTrailingShortUtcOffset(value.trim())
            return runCatching { Instant.parse(normalized) }.getOrNull()
                ?: runCatching {
                    OffsetDateTime.parse(normalized, DateTimeFormatter.ISO_OFFSET_DATE_TIME).toInstant()
                }.getOrNull()
        }

        /**
         * For example, "2030-01-01T00:00:00+00" becomes "2030-01-01T00:00:00+00:00", the
         * hours-and-minutes offset form the ISO offset formatter accepts.
         */
        private fun replaceTrailingShortUtcOffset(value: String): String =
            if (value.endsWith("+00")) "$value:00" else value
    }
}
