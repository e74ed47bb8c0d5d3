/*
 * Keeps seven user settings as StateFlows backed by the SharedPreferences file pullit_settings.
 * getInstance builds one shared object on its first call, and the constructor reads each stored
 * value once. Each setter queues its preference write with apply() and then publishes the new
 * value, so observers see the change at once while the disk write finishes in the background.
 * Enums are stored as strings, and a stored string that no longer matches a constant falls back to
 * SYSTEM.
 */
package com.example.pullit.data

import android.content.Context
import android.content.SharedPreferences

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Process-wide app settings, kept in the same SharedPreferences file as DisplayPreferences; each
 * setting is a StateFlow seeded once from SharedPreferences at construction and updated by its
 * setter together with the stored value.
 */
class AppSettings internal constructor(
    private val prefs: SharedPreferences,
) {
    /**
     * A missing key reads as null, which fromKey turns into SYSTEM; a stored "zh-Hant" gives
     * TRADITIONAL_CHINESE.
     */
    private val _language = MutableStateFlow(AppLanguage.fromKey(prefs.getString(LANGUAGE_KEY, null)))
    val language: StateFlow<AppLanguage> = _language.asStateFlow()

    /**
     * Matched by enum constant name, so a stored "DARK" gives DARK, and a missing or unrecognised
     * name gives SYSTEM; renaming a constant would send existing users back to SYSTEM.
     */
    private val _appearance = MutableStateFlow(
        AppAppearance.entries.firstOrNull { it.name == prefs.getString(APPEARANCE_KEY, null) } ?: AppAppearance.SYSTEM
    )
    val appearance: StateFlow<AppAppearance> = _appearance.asStateFlow()

    /** 0 until the privacy notice has been accepted once. */
    private val _acceptedPrivacyVersion = MutableStateFlow(prefs.getInt(ACCEPTED_PRIVACY_VERSION_KEY, 0))
    /**
     * Read through PrivacyGate.shouldShowConsent: a stored 0 is below CURRENT_VERSION 1, so
     * consent is shown.
     */
    val acceptedPrivacyVersion: StateFlow<Int> = _acceptedPrivacyVersion.asStateFlow()

    private val _autoDetectClipboard = MutableStateFlow(prefs.getBoolean(AUTO_DETECT_CLIPBOARD_KEY, true))
    val autoDetectClipboard: StateFlow<Boolean> = _autoDetectClipboard.asStateFlow()

    /** The clipboard text last offered for import, so the same text is not offered again. */
    private val _lastHandledClipboard = MutableStateFlow(prefs.getString(LAST_HANDLED_CLIPBOARD_KEY, "") ?: "")
    val lastHandledClipboard: StateFlow<String> = _lastHandledClipboard.asStateFlow()

    private val _calendarSyncEnabled = MutableStateFlow(prefs.getBoolean(CALENDAR_SYNC_ENABLED_KEY, false))
    val calendarSyncEnabled: StateFlow<Boolean> = _calendarSyncEnabled.asStateFlow()

    private val _autoCookbookRecommend = MutableStateFlow(prefs.getBoolean(AUTO_COOKBOOK_RECOMMEND_KEY, true))
    val autoCookbookRecommend: StateFlow<Boolean> = _autoCookbookRecommend.asStateFlow()

    /**
     * Stores the key rather than the constant name, because the constructor reads it back through
     * AppLanguage.fromKey.
     */
    fun setLanguage(value: AppLanguage) {
        prefs.edit().putString(LANGUAGE_KEY, value.key).apply()
        _language.value = value
    }

    fun setAppearance(value: AppAppearance) {
        prefs.edit().putString(APPEARANCE_KEY, value.name).apply()
        _appearance.value = value
    }

    /**
     * Always records the version the app currently shows, so after CURRENT_VERSION is raised a new
     * acceptance stores the new number and the gate closes again.
     */
    fun acceptPrivacy() {
        prefs.edit().putInt(ACCEPTED_PRIVACY_VERSION_KEY, PrivacyGate.CURRENT_VERSION).apply()
        _acceptedPrivacyVersion.value = PrivacyGate.CURRENT_VERSION
    }

    fun setAutoDetectClipboard(value: Boolean) {
        prefs.edit().putBoolean(AUTO_DETECT_CLIPBOARD_KEY, value).apply()
        _autoDetectClipboard.value = value
    }

    /**
     * Only one value is kept; each call replaces the previous text.
     */
    fun setLastHandledClipboard(value: String) {
        prefs.edit().putString(LAST_HANDLED_CLIPBOARD_KEY, value).apply()
        _lastHandledClipboard.value = value
    }

    fun setCalendarSyncEnabled(value: Boolean) {
        prefs.edit().putBoolean(CALENDAR_SYNC_ENABLED_KEY, value).apply()
        _calendarSyncEnabled.value = value
    }

    fun setAutoCookbookRecommend(value: Boolean) {
        prefs.edit().putBoolean(AUTO_COOKBOOK_RECOMMEND_KEY, value).apply()
        _autoCookbookRecommend.value = value
    }

    /**
     * These strings are the stored names; changing one leaves values saved under the old name
     * unread, and that setting returns to its default.
     */
    companion object {
        const val LANGUAGE_KEY = "language"
        const val APPEARANCE_KEY = "appearance"
        const val ACCEPTED_PRIVACY_VERSION_KEY = "acceptedPrivacyVersion"
        const val AUTO_DETECT_CLIPBOARD_KEY = "autoDetectClipboard"
        const val LAST_HANDLED_CLIPBOARD_KEY = "lastHandledClipboard"
        const val CALENDAR_SYNC_ENABLED_KEY = "calendarSyncEnabled"
        const val AUTO_COOKBOOK_RECOMMEND_KEY = "autoCookbookRecommend"

        /**
         * Volatile so a thread reading instance outside the lock sees the fully constructed object
         * once another thread has stored it.
         */
        @Volatile
        private var instance: AppSettings? = null

        /**
         * Uses the application context so the singleton never holds on to an Activity.
         */
        fun getInstance(context: Context): AppSettings {
            // Double-checked: the first read skips the lock once an instance exists, and the
            // second read inside synchronized stops two racing callers from each building one.
            return instance ?: synchronized(this) {
                instance ?: AppSettings(
                    context.applicationContext.getSharedPreferences("pullit_settings", Context.MODE_PRIVATE)
                ).also { instance = it }
            }
        }
    }
}
