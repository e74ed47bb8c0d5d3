package com.example.pullit.util

import java.util.Locale

/**
 * App-wide language preference.
 *
 * [storedLanguage] holds "system", "en", "zh" or "zh-Hant"; [resolved] maps it to a concrete tag.
 */
object AppLanguage {
    var storedLanguage: String = "system"

    /** Resolved language tag: the explicit choice, otherwise derived from the system locale. */
    val resolved: String
        get() =
            when (storedLanguage) {
                "en" -> "en"
                "zh" -> "zh"
                "zh-Hant" -> "zh-Hant"
                else -> {
                    // Any stored value other than the three explicit tags, not only "system", ends
                    // up here.
                    val loc = Locale.getDefault()
                    if (loc.language.startsWith("zh")) {
                        val script = loc.script
                        val region = loc.country
                        // Traditional script, or a TW, HK or MO region, gives zh-Hant; other
                        // Chinese locales give zh.
                        if (script == "Hant" || region == "TW" || region == "HK" || region == "MO") {
                            "zh-Hant"
                        } else {
                            "zh"
                        }
                    } else {
                        "en"
                    }
                }
            }
}
