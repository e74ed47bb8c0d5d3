package com.example.pullit.data.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * A cooking log: notes, photos and a reminder for next time, per recipe.
 * The rating is stored as a string in [ratingRaw]; [rating] gives its enum value.
 */
@Entity(tableName = "cooking_logs")
data class CookingLog(
    @PrimaryKey val id: String,
    val userId: String? = null,
    val recipeId: String,
    val note: String? = null,
    val nextReminder: String? = null,
    val ratingRaw: String? = null,
    val actualMinutes: Int? = null,
    val actualServings: Int? = null,
    val cookedAt: Long = System.currentTimeMillis(),
    val photoPathsJson: String? = null,
    val localPhotosJson: String? = null,
    val needsSync: Boolean = false,
    val updatedAt: Long = 0L,
) {
    /** Takes a CookingLogRating and stores it in [ratingRaw]. */
    @Ignore
    constructor(
        id: String,
        userId: String? = null,
        recipeId: String,
        note: String? = null,
        nextReminder: String? = null,
        rating: CookingLogRating?,
        actualMinutes: Int? = null,
        actualServings: Int? = null,
        cookedAt: Long = System.currentTimeMillis(),
        photoPathsJson: String? = null,
        localPhotosJson: String? = null,
        needsSync: Boolean = false,
        updatedAt: Long = 0L,
    ) : this(id, userId, recipeId, note, nextReminder, rating?.rawValue, actualMinutes, actualServings,
        cookedAt, photoPathsJson, localPhotosJson, needsSync, updatedAt)

    /**
     * Derived from ratingRaw on every read and not a constructor property, so it takes no part in
     * equals, hashCode, toString or copy. An unrecognised stored string reads as null here but
     * stays unchanged in ratingRaw.
     */
    val rating: CookingLogRating?
        get() = CookingLogRating.fromRaw(ratingRaw)
}
