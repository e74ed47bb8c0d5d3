package com.example.pullit.data.model

/**
 * 요리 기록의 평가 값. [fromRaw]는 알 수 없는 값이나 null이면 null을 돌려준다.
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
