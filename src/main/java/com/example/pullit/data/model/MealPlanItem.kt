/*
 * Stores one meal plan row in the Room table meal_plan_items, holding a recipe id or a free-text
 * note, plus date, meal type, group and sync fields; the getters below derive views of the note
 * string.
 */
package com.example.pullit.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "meal_plan_items")
data class MealPlanItem(
    @PrimaryKey val id: String,
    val recipeId: String? = null,
    val note: String? = null,
    val servings: Int = 1,
    val addedAt: Long = System.currentTimeMillis(),
    val date: Long? = null,
    val mealType: String? = null,
    val calendarEventId: String? = null,
    val groupId: String? = null,
    val createdByUserId: String? = null,
    val needsSync: Boolean = false,
    val updatedAt: Long = 0L
) {
    /**
     * Whitespace-only notes become null, so a note of "  " counts as no note.
     */
    val normalizedNote: String?
        get() = note?.trim()?.takeIf { it.isNotEmpty() }

    /**
     * Parsed again on every access from the raw note, not stored.
     */
    val noteContent: MealPlanNoteContent?
        get() = MealPlanNoteContent.from(note)

    // A note entry has no recipe but a non-blank note
    val isNote: Boolean
        get() = (recipeId == null || recipeId.isBlank()) && normalizedNote != null
}
