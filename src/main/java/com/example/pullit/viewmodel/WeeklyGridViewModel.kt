/*
 * Backs a weekly meal-plan grid. It exposes the stored plan rows, narrowed to a personal or group
 * scope, along with the recipe list and a Monday-midnight week start that the navigation methods
 * move. Lookup helpers take the current lists as arguments, pick items for a day and meal slot,
 * and resolve titles, contributor colors and badges. Actions launch coroutines that write through
 * the DAO, mark rows dirty and enqueue a sync push. When calendar sync is on and authorized, they
 * also mirror items to calendar events and store the returned event id back on the row.
 */
package com.example.pullit.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.pullit.PullitApp
import com.example.pullit.data.AppSettings
import com.example.pullit.data.local.AppDatabase
import com.example.pullit.data.model.FamilyGroup
import com.example.pullit.data.model.MealPlanItem
import com.example.pullit.data.model.MealPlanNoteContent
import com.example.pullit.data.model.Recipe
import com.example.pullit.data.sync.AppSyncScheduler
import com.example.pullit.data.sync.markDirty
import com.example.pullit.service.CalendarSyncService
import java.util.Calendar
import kotlin.math.roundToInt
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class WeeklyGridViewModel(app: Application) : AndroidViewModel(app) {

    private val db           = AppDatabase.getInstance(app)
    private val mealPlanDao  = db.mealPlanDao()
    private val recipeDao    = db.recipeDao()
    private val appSettings  = AppSettings.getInstance(app)
    private val calendarService = CalendarSyncService(app)

    /**
     * A null scope is the personal plan, so items shows only rows without a group id; a non-null
     * value shows only rows of that group.
     */
    private val _scopeGroupId = MutableStateFlow<String?>(null)

    /**
     * It is kept as a replaceable var, and runCatching turns any failure while reading the user id
     * into null.
     */
    internal var currentUserIdProvider: () -> String? = {
        runCatching { PullitApp.get().authManager.currentUserId }.getOrNull()
    }

    /**
     * The upstream stays active for 5 seconds after the last collector leaves, and the value is
     * emptyList until the first emission.
     */
    private val allItems: StateFlow<List<MealPlanItem>> = mealPlanDao.getAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    /**
     * The filter runs again whenever either the rows or the scope change.
     */
    val items: StateFlow<List<MealPlanItem>> = combine(allItems, _scopeGroupId) { rows, groupId ->
        if (groupId == null) rows.filter { it.groupId == null } else rows.filter { it.groupId == groupId }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val recipes: StateFlow<List<Recipe>> = recipeDao.getAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    private val _weekStart = MutableStateFlow(mondayOfWeek(System.currentTimeMillis()))
    val weekStart: StateFlow<Long> = _weekStart.asStateFlow()

    /**
     * It adds calendar days rather than fixed millisecond spans, so a 23-hour DST day still lands
     * each entry on local midnight.
     */
    fun getWeekDays(): List<Long> = (0..6).map { offset ->
        Calendar.getInstance().apply {
            timeInMillis = _weekStart.value
            add(Calendar.DAY_OF_MONTH, offset)
        }.timeInMillis
    }

    /**
     * Rounding absorbs DST shifts: a week that loses one hour gives 167 h / 168 h ≈ 0.994, which
     * rounds to 1.
     */
    fun weekDiffFromThisWeek(): Int {
        val thisMonday = mondayOfWeek(System.currentTimeMillis())
        val msPerWeek = 7 * DAY_MS
        return ((_weekStart.value - thisMonday).toDouble() / msPerWeek).roundToInt()
    }

    /**
     * Adding WEEK_OF_YEAR moves the date by seven calendar days, so the start stays on Monday
     * midnight.
     */
    fun previousWeek() = _weekStart.update { Calendar.getInstance().apply { timeInMillis = it; add(Calendar.WEEK_OF_YEAR, -1) }.timeInMillis }
    fun nextWeek()      = _weekStart.update { Calendar.getInstance().apply { timeInMillis = it; add(Calendar.WEEK_OF_YEAR,  1) }.timeInMillis }
    fun currentWeek()   = _weekStart.update { mondayOfWeek(System.currentTimeMillis()) }

    /**
     * Any instant is snapped to its week's Monday, so weekStart always holds a Monday midnight.
     */
    fun setWeekStart(millis: Long) = _weekStart.update { mondayOfWeek(millis) }

    fun setScopeGroupId(groupId: String?) {
        _scopeGroupId.value = groupId
    }

    /**
     * It uses the half-open range [start, start + DAY_MS), drops items with a null date, and sorts
     * the rest by addedAt in ascending order.
     */
    fun itemsFor(dayMillis: Long, mealType: String, all: List<MealPlanItem>): List<MealPlanItem> {
        val start = startOfDay(dayMillis)
        val end   = start + DAY_MS
        return all
            .filter { item -> item.date != null && item.date in start until end && item.mealType == mealType }
            .sortedBy { it.addedAt }
    }

    fun recipeFor(item: MealPlanItem, all: List<Recipe>): Recipe? =
        item.recipeId?.let { all.firstOrNull { recipe -> recipe.id == it } }

    /**
     * Note text takes priority over the recipe title, and the result is null when the item has
     * neither.
     */
    fun displayTitleFor(item: MealPlanItem, all: List<Recipe>): String? =
        item.normalizedNote ?: recipeFor(item, all)?.title

    /**
     * Notes are always kept, but recipe items whose recipe is not in allRecipes are hidden.
     */
    fun displayItemsFor(
        dayMillis: Long,
        mealType: String,
        allItems: List<MealPlanItem>,
        allRecipes: List<Recipe>
    ): List<MealPlanItem> =
        itemsFor(dayMillis, mealType, allItems).filter { item ->
            item.isNote || recipeFor(item, allRecipes) != null
        }

    /**
     * A color appears only when the item is viewed in the scope of that same group. A missing
     * creator, or one who is not a member, falls back to the fixed color, and so does a member
     * with a null color.
     */
    fun contributorColorHexFor(item: MealPlanItem, scopeGroupId: String?, group: FamilyGroup?): String? {
        if (scopeGroupId == null || group == null || group.id != scopeGroupId) return null
        val userId = item.createdByUserId ?: return "#E8A87C"
        return group.members.firstOrNull { it.userId == userId }?.color ?: "#E8A87C"
    }

    /**
     * Unlike the color, no fallback is used here: the result is null unless a matching member has
     * a display name that is not blank after trimming.
     */
    fun contributorBadgeFor(item: MealPlanItem, scopeGroupId: String?, group: FamilyGroup?): MealPlanContributorBadge? {
        if (scopeGroupId == null || group == null || group.id != scopeGroupId) return null
        val userId = item.createdByUserId ?: return null
        val member = group.members.firstOrNull { it.userId == userId } ?: return null
        val name = member.displayName?.trim().orEmpty()
        if (name.isEmpty()) return null
        return MealPlanContributorBadge(member.color, name)
    }

    // ── Actions ───────────────────────────────────────────────────────────────

    fun addItem(recipeId: String, dayMillis: Long, mealType: String, servings: Int = 1) =
        viewModelScope.launch {
            // The user id is only looked up in a group scope, so personal items are stored with a
            // null createdByUserId.
            val scopeGroupId = _scopeGroupId.value
            val currentUserId = scopeGroupId?.let { currentUserIdProvider() }
            // The item stores the id returned here, not the recipeId argument, and the title
            // lookup below uses that returned id.
            val plannedRecipeId = resolveSharedMealPlanRecipeId(recipeDao, recipeId, scopeGroupId, currentUserId)
            // The id is built from the current time plus a random four-digit suffix.
            val item = MealPlanItem(
                id       = "mp_${System.currentTimeMillis()}_${(1000..9999).random()}",
                recipeId = plannedRecipeId,
                servings = servings,
                date     = startOfDay(dayMillis),
                mealType = mealType,
                groupId = scopeGroupId,
                createdByUserId = currentUserId
            ).markDirty()
            mealPlanDao.upsert(item)
            AppSyncScheduler.enqueuePush()

            // Sync to calendar if enabled
            if (appSettings.calendarSyncEnabled.value && calendarService.isAuthorized()) {
                // If the recipe is not yet in the recipes list, the id itself becomes the event
                // title.
                val title = recipes.value.find { it.id == plannedRecipeId }?.title
                    ?: plannedRecipeId
                val eventId = calendarService.upsertEvent(item, title)
                if (eventId != null) {
                    // It upserts the same row id again, adding only the event id.
                    mealPlanDao.upsert(item.copy(calendarEventId = eventId))
                }
            }
        }

    fun addNote(text: String, dayMillis: Long, mealType: String, emoji: String? = null) =
        viewModelScope.launch {
            // When storageValue returns null, nothing is saved or pushed.
            val noteText = MealPlanNoteContent.storageValue(emoji, text) ?: return@launch
            val scopeGroupId = _scopeGroupId.value
            val currentUserId = scopeGroupId?.let { currentUserIdProvider() }
            val item = MealPlanItem(
                id       = "mp_${System.currentTimeMillis()}_${(1000..9999).random()}",
                note     = noteText,
                servings = 1,
                date     = startOfDay(dayMillis),
                mealType = mealType,
                groupId = scopeGroupId,
                createdByUserId = currentUserId,
                addedAt  = System.currentTimeMillis()
            ).markDirty()
            mealPlanDao.upsert(item)
            AppSyncScheduler.enqueuePush()

            // Unlike recipe items, notes are mirrored to the calendar only in the personal scope.
            if (scopeGroupId == null && appSettings.calendarSyncEnabled.value && calendarService.isAuthorized()) {
                val eventId = calendarService.upsertEvent(item, noteText)
                if (eventId != null) {
                    mealPlanDao.upsert(item.copy(calendarEventId = eventId))
                }
            }
        }

    fun removeItem(item: MealPlanItem) = viewModelScope.launch {
        // The calendar event is removed first, while its id is still at hand from the item.
        item.calendarEventId?.let { calendarService.deleteEvent(it) }
        mealPlanDao.delete(item)

        // This runs after the delete, so the orphan check sees the plan without this row.
        item.recipeId?.let { recipeId ->
            unshareMealPlanRecipeIfOrphaned(
                recipeDao,
                mealPlanDao,
                recipeId,
                currentUserIdProvider()
            )
        }

        AppSyncScheduler.deleteMealPlanItem(item.id)
        AppSyncScheduler.enqueuePush()
    }

    fun updateServings(item: MealPlanItem, newServings: Int) = viewModelScope.launch {
        // Zero or negative counts are ignored without any write.
        if (newServings < 1) return@launch
        mealPlanDao.upsert(item.copy(servings = newServings).markDirty())
        AppSyncScheduler.enqueuePush()
    }

    /**
     * Syncs the meal plan items of the displayed week to the calendar and enables calendar sync.
     */
    fun syncAllToCalendar() {
        viewModelScope.launch {
            // The enabled flag is not checked here, because this call turns it on at the end.
            if (!calendarService.isAuthorized()) return@launch
            // It covers only the scoped items of the displayed week, in the four listed meal
            // types; items with any other mealType are skipped.
            val all = items.value
            getWeekDays().forEach { day ->
                mealTypes.forEach { (mealType, _) ->
                    itemsFor(day, mealType, all).forEach { item ->
                        val title = displayTitleFor(item, recipes.value) ?: return@forEach
                        val eventId = calendarService.upsertEvent(item, title)
                        // The row is rewritten only when the event id is new or has changed.
                        if (eventId != null && eventId != item.calendarEventId) {
                            mealPlanDao.upsert(item.copy(calendarEventId = eventId))
                        }
                    }
                }
            }
            appSettings.setCalendarSyncEnabled(true)
        }
    }

    /**
     * Deletes all calendar events linked to meal plan items and disables calendar sync.
     */
    fun disconnectCalendar() {
        viewModelScope.launch {
            // It reads every row from the database rather than only the scoped week, so all linked
            // events are removed and their ids cleared.
            mealPlanDao.getAllList().forEach { item ->
                item.calendarEventId?.let { id ->
                    calendarService.deleteEvent(id)
                    mealPlanDao.upsert(item.copy(calendarEventId = null))
                }
            }
            appSettings.setCalendarSyncEnabled(false)
        }
    }

    companion object {
        /**
         * The first element of each pair is the mealType value stored on items. The list order
         * sets the order in which syncAllToCalendar visits the slots.
         */
        val mealTypes: List<Pair<String, String>> = listOf(
            "breakfast" to "mealBreakfast",
            "lunch"     to "mealLunch",
            "dinner"    to "mealDinner",
            "snack"     to "mealSnack"
        )

        /**
         * It truncates to midnight in the default time zone and locale calendar.
         */
        fun startOfDay(millis: Long): Long {
            val cal = Calendar.getInstance().apply {
                timeInMillis = millis
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE,      0)
                set(Calendar.SECOND,      0)
                set(Calendar.MILLISECOND, 0)
            }
            return cal.timeInMillis
        }

        /** Returns midnight for the Monday of the week that contains [millis]. */
        fun mondayOfWeek(millis: Long): Long {
            val cal = Calendar.getInstance().apply {
                firstDayOfWeek = Calendar.MONDAY
                timeInMillis = millis
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE,      0)
                set(Calendar.SECOND,      0)
                set(Calendar.MILLISECOND, 0)
            }
            // It steps back one day at a time, at most six steps; for example, a Sunday moves back
            // six days to the preceding Monday.
            while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
                cal.add(Calendar.DAY_OF_MONTH, -1)
            return cal.timeInMillis
        }
    }
}
