/*
 * Splits a stored note into a leading emoji and its text, and builds the stored string back. The
 * companion from reads a note, and the companion storageValue writes one by joining the emoji and
 * text with a space.
 */
package com.example.pullit.data.model

data class MealPlanNoteContent(
    val emoji: String,
    val text: String
) {
    val storageValue: String
        get() = "$emoji $text"

    companion object {
        const val DEFAULT_EMOJI = "🍽️"
        const val MAX_TEXT_LENGTH = 75

        val EMOJI_OPTIONS = listOf(
            DEFAULT_EMOJI,
            "🥖",
            "🍜",
            "🍚",
            "🥟",
            "🥗",
            "🍳",
            "🍰",
            "☕️",
            "🥪",
            "🍲",
            "🍎"
        )

        fun from(note: String?): MealPlanNoteContent? {
            val trimmed = note?.trim().orEmpty()
            if (trimmed.isEmpty()) return null

            // Longest options are tried first, so an option that starts with a shorter one still
            // matches in full.
            val matchedEmoji = EMOJI_OPTIONS
                .sortedByDescending { it.length }
                .firstOrNull { trimmed.startsWith(it) }

            return if (matchedEmoji != null) {
                MealPlanNoteContent(
                    emoji = matchedEmoji,
                    text = trimmed.removePrefix(matchedEmoji).trim().ifEmpty { trimmed }
                )
            } else {
                // Notes without a listed emoji get the default emoji and unchanged text.
                MealPlanNoteContent(DEFAULT_EMOJI, trimmed)
            }
        }

        fun storageValue(emoji: String?, text: String): String? {
            val trimmedText = text.trim()
            if (trimmedText.isEmpty()) return null
            val cappedText = trimmedText.take(MAX_TEXT_LENGTH)
            // An unlisted emoji is dropped, and only the text is stored.
            val normalizedEmoji = emoji?.trim()?.takeIf { selected -> EMOJI_OPTIONS.any { it == selected } }
            return if (normalizedEmoji != null) "$normalizedEmoji $cappedText" else cappedText
        }
    }
}
