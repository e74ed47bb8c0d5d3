package com.example.pullit.viewmodel

/**
 * Cook-time filter of the recipe list, in minutes (FilterStrings: any, under15, under30, under1h,
 * over1h). A recipe whose cook time cannot be read passes only ANY.
 */
enum class CookTimeFilter(private val minutes: IntRange?) {
    ANY(null),
    UNDER_15(0..15),
    UNDER_30(0..30),
    UNDER_1H(0..60),
    OVER_1H(61..Int.MAX_VALUE);

    fun matches(cookTime: String?): Boolean {
        val range = minutes ?: return true
        return cookTimeMinutes(cookTime)?.let { it in range } ?: false
    }
}

private val hoursPattern = Regex("""(\d+(?:\.\d+)?)\s*(?:h|hr|hrs|hour|hours|小时|小時)""")
private val minutesPattern = Regex("""(\d+)\s*(?:m|min|mins|minute|minutes|分钟|分鐘|分)""")
private val numberPattern = Regex("""\d+""")

/** "1 hour 30 min" -> 90, "45 min" -> 45, "20" -> 20; null when no number is found. */
internal fun cookTimeMinutes(text: String?): Int? {
    val lower = text?.lowercase() ?: return null
    val hours = hoursPattern.find(lower)?.groupValues?.get(1)?.toDoubleOrNull()
    val minutes = minutesPattern.find(lower)?.groupValues?.get(1)?.toIntOrNull()
    if (hours == null && minutes == null) return numberPattern.find(lower)?.value?.toIntOrNull()
    return ((hours ?: 0.0) * 60).toInt() + (minutes ?: 0)
}
