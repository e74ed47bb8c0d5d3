package com.example.pullit.data

/**
 * The app's language setting. [key] is the value kept in settings and handed to
 * util.AppLanguage.storedLanguage: "system", "en", "zh" or "zh-Hant".
 */
enum class AppLanguage(val key: String) {
    SYSTEM("system"),
    ENGLISH("en"),
    CHINESE("zh"),
    TRADITIONAL_CHINESE("zh-Hant");

    companion object {
        /** An unknown or missing key falls back to SYSTEM. */
        fun fromKey(key: String?): AppLanguage = entries.firstOrNull { it.key == key } ?: SYSTEM
    }
}
