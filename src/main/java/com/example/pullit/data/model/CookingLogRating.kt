package com.example.pullit.data.model

/**
 * The rating of a cooking log. [fromRaw] returns null for an unknown value or null.
 */
enum class CookingLogRating(val rawValue: String) {
    FAILED("failed"),
    OK("ok"),
    SUCCESS("success");

    companion object {
        /**
         * Match is exact and case-sensitive, so "OK" gives null.
         */
        fun fromRaw(raw: String?): CookingLogRating? = entries.find { it.rawValue == raw }
    }
}
