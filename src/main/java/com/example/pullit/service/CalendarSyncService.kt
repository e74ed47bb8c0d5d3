package com.example.pullit.service

import android.Manifest
import android.app.Application
import android.content.ContentUris
import android.content.ContentValues
import android.content.pm.PackageManager
import android.provider.CalendarContract
import androidx.core.content.ContextCompat
import com.example.pullit.data.model.MealPlanItem
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Meal plan items as events of the device's calendar, through the calendar provider
 * (CalendarContract). An item's event starts at the hour of its meal on its day and lasts one
 * hour; it goes to the first calendar the user can write to.
 */
class CalendarSyncService(private val app: Application) {

    private val resolver get() = app.contentResolver

    fun isAuthorized(): Boolean =
        listOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR).all {
            ContextCompat.checkSelfPermission(app, it) == PackageManager.PERMISSION_GRANTED
        }

    /**
     * Updates the item's event when it still exists, else inserts a new one. Returns the event id,
     * or null when the item has no day, no calendar is writable or the provider refuses.
     */
    suspend fun upsertEvent(item: MealPlanItem, title: String): String? = withContext(Dispatchers.IO) {
        runCatching {
            val day = item.date ?: return@runCatching null
            val start = day + (MEAL_HOURS[item.mealType] ?: 12) * HOUR_MS
            val values = ContentValues().apply {
                put(CalendarContract.Events.TITLE, title)
                put(CalendarContract.Events.DTSTART, start)
                put(CalendarContract.Events.DTEND, start + HOUR_MS)
                put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
            }
            val existing = item.calendarEventId?.toLongOrNull()
            if (existing != null &&
                resolver.update(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, existing), values, null, null) > 0
            ) {
                return@runCatching existing.toString()
            }
            val calendarId = writableCalendarId() ?: return@runCatching null
            values.put(CalendarContract.Events.CALENDAR_ID, calendarId)
            resolver.insert(CalendarContract.Events.CONTENT_URI, values)?.lastPathSegment
        }.getOrNull()
    }

    suspend fun deleteEvent(eventId: String) {
        val id = eventId.toLongOrNull() ?: return
        withContext(Dispatchers.IO) {
            runCatching { resolver.delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id), null, null) }
        }
    }

    private fun writableCalendarId(): Long? =
        resolver.query(
            CalendarContract.Calendars.CONTENT_URI,
            arrayOf(CalendarContract.Calendars._ID),
            "${CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL} >= ?",
            arrayOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR.toString()),
            null,
        )?.use { cursor -> if (cursor.moveToFirst()) cursor.getLong(0) else null }

    private companion object {
        const val HOUR_MS = 3_600_000L

        /** Start hour of each meal type that WeeklyGridViewModel.mealTypes stores. */
        val MEAL_HOURS = mapOf("breakfast" to 8, "lunch" to 12, "snack" to 15, "dinner" to 18)
    }
}
