/*
 * Turns the meal plan of the chosen scope into a stored grocery list and handles edits to that
 * list. Each change is written to the local database through markDirty and then followed by a push
 * request to AppSyncScheduler. Deletions go through deleteGroceryRows, which passes the same ids
 * to both the DAO and the scheduler. The UI reads grocery items from a flow that combines the
 * grocery table, the scope and the group, and runs groceryItemsFilter again whenever any of the
 * three changes. Scope and range live in the companion object, so every instance reads and writes
 * the same two flows.
 */
package com.example.pullit.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.pullit.PullitApp
import com.example.pullit.data.local.AppDatabase
import com.example.pullit.data.model.FamilyGroup
import com.example.pullit.data.model.GroceryItem
import com.example.pullit.data.model.MealPlanItem
import com.example.pullit.data.sync.AppSyncScheduler
import com.example.pullit.data.sync.markDirty
import com.example.pullit.service.CategorizeGroceryItemRequest
import com.example.pullit.service.GroceryCategorizeService
import com.example.pullit.ui.mealplan.GroceryListRange
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * The fixed length of a day in milliseconds (86,400,000). It is used to build the half-open date
 * windows in generateGroceryList.
 */
internal const val DAY_MS = 24L * 60L * 60L * 1_000L

/** One merged line of a generated grocery list, before it is categorised and stored. */
data class BuiltGroceryIngredient(
    val displayName: String,
    val amount: String,
    val fromRecipes: List<String>,
)

/**
 * The meal plan's scope (personal or the shared space) and the grocery list of that scope:
 * generation from the plan for a [GroceryListRange], check, move to a category, delete.
 * Scope and range are kept for the whole process, so the meal plan and the grocery list show the
 * same ones.
 */
class MealPlanViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * PERSONAL rows carry no groupId. SHARED rows carry the group's id, and both filter functions
     * apply that rule.
     */
    enum class PlanScope { PERSONAL, SHARED }

    private val db = AppDatabase.getInstance(app)
    /**
     * This is public so that the updateServings extension can write meal plan rows through it.
     */
    val mealPlanDao = db.mealPlanDao()
    private val groceryDao = db.groceryDao()
    private val recipeDao = db.recipeDao()
    /**
     * The lenient instance skips keys it does not know instead of failing. It also encodes
     * fromRecipesJson and is handed to GroceryListBuilder.
     */
    private val json = Json { ignoreUnknownKeys = true }
    /**
     * A null value here makes the shared scope show nothing and leaves scopeGroupId null.
     */
    private val group: StateFlow<FamilyGroup?> = PullitApp.get().groupManager.group

    val scope: StateFlow<PlanScope> = currentScope.asStateFlow()
    val range: StateFlow<GroceryListRange> = currentRange.asStateFlow()

    /**
     * The filter runs again on each emission of the table, the scope or the group. The upstream
     * stays active for 5 seconds after the last subscriber leaves, so a brief resubscribe does not
     * restart the query. The value is an empty list until the first result arrives.
     */
    val groceryItems: StateFlow<List<GroceryItem>> = combine(groceryDao.getAll(), scope, group, ::groceryItemsFilter)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    fun setScope(value: PlanScope) {
        currentScope.value = value
    }

    /**
     * Lets callers such as updateServings mark a meal plan item dirty through the view model.
     */
    fun markDirty(item: MealPlanItem): MealPlanItem = item.markDirty()

    /** The shared space's id when the shared scope is shown, else null (personal rows). */
    private fun scopeGroupId(): String? =
        if (scope.value == PlanScope.SHARED) group.value?.id else null

    /**
     * Any exception from the auth manager becomes null. The row is then still written, only
     * without a creator id.
     */
    private fun currentUserId(): String? =
        runCatching { PullitApp.get().authManager.currentUserId }.getOrNull()

    /**
     * Replaces the grocery list of the current scope with the merged ingredients of the recipes
     * planned in [range], sorted into categories by the backend when it answers.
     */
    fun generateGroceryList(range: GroceryListRange) {
        // The range is stored before the coroutine starts, so observers see it even if generation
        // later fails.
        currentRange.value = range
        viewModelScope.launch {
            // The finally block clears the flag on every exit, including exceptions and
            // cancellation.
            GroceryGenerationState.setGenerating(true)
            try {
                // Example for WEEK: start is mondayOfWeek(today) and end is start + 7 × 86,400,000
                // = start + 604,800,000 ms. NEXT_WEEK is the following 7 days.
                val today = WeeklyGridViewModel.startOfDay(System.currentTimeMillis())
                val monday = WeeklyGridViewModel.mondayOfWeek(today)
                val (start, end) = when (range) {
                    GroceryListRange.TODAY -> today to today + DAY_MS
                    GroceryListRange.WEEK -> monday to monday + 7 * DAY_MS
                    GroceryListRange.NEXT_WEEK -> monday + 7 * DAY_MS to monday + 14 * DAY_MS
                }
                // Items with a null date never match. Because until excludes the end, an item at
                // exactly end belongs to the next window.
                val planned = mealPlanItemsFilter(mealPlanDao.getAllList(), scope.value, group.value)
                    .filter { it.date != null && it.date in start until end }
                val built = GroceryListBuilder.buildMergedIngredients(planned, recipeDao.getAllList(), json)
                // When this returns null, the rows fall back to the uncategorised built list.
                val categories = GroceryCategorizeService.categorize(
                    built.map { CategorizeGroceryItemRequest(it.displayName, it.amount, it.fromRecipes) }
                )
                val groupId = scopeGroupId()
                // A creator id is recorded only for shared rows. Personal rows keep it null.
                val userId = groupId?.let { currentUserId() }
                fun row(name: String, amount: String, fromRecipes: List<String>, category: String?) = GroceryItem(
                    id = "gi_${UUID.randomUUID()}",
                    name = name,
                    amount = amount,
                    category = category,
                    fromRecipesJson = json.encodeToString(ListSerializer(String.serializer()), fromRecipes),
                    groupId = groupId,
                    createdByUserId = userId,
                ).markDirty()
                // In the categorised branch, the names, amounts and recipes come from the service
                // response, not from built.
                val rows = categories?.flatMap { category ->
                    category.items.map { row(it.name, it.amount, it.fromRecipes, category.name) }
                } ?: built.map { row(it.displayName, it.amount, it.fromRecipes, null) }

                // Old rows are removed only after the new rows are built, so a failure in any
                // earlier step leaves the previous list in place. Scope and group are read again
                // here, at delete time.
                deleteGroceryRows(groceryItemsFilter(groceryDao.getAllList(), scope.value, group.value))
                groceryDao.upsertAll(rows)
                AppSyncScheduler.enqueuePush()
            } finally {
                GroceryGenerationState.setGenerating(false)
            }
        }
    }

    fun addGroceryItem(name: String) {
        val trimmed = name.trim()
        // Blank or whitespace-only names are dropped before any coroutine starts.
        if (trimmed.isEmpty()) return
        viewModelScope.launch {
            val groupId = scopeGroupId()
            groceryDao.upsert(
                GroceryItem(
                    id = "gi_${UUID.randomUUID()}",
                    name = trimmed,
                    groupId = groupId,
                    createdByUserId = groupId?.let { currentUserId() },
                ).markDirty()
            )
            AppSyncScheduler.enqueuePush()
        }
    }

    /**
     * Both edits upsert a modified copy and leave the passed item unchanged.
     */
    fun toggleChecked(item: GroceryItem) = updateGroceryItem(item.copy(checked = !item.checked))

    fun moveToCategory(item: GroceryItem, category: String) = updateGroceryItem(item.copy(category = category))

    private fun updateGroceryItem(item: GroceryItem) {
        viewModelScope.launch {
            groceryDao.upsert(item.markDirty())
            AppSyncScheduler.enqueuePush()
        }
    }

    /** Deletes the checked items of the current scope. */
    fun deleteChecked() {
        // This uses the last value of groceryItems. That value stays the empty initial list until
        // something has collected the flow.
        viewModelScope.launch { deleteGroceryRows(groceryItems.value.filter { it.checked }) }
    }

    /** Deletes every item of the current scope. */
    fun clearGroceryList() {
        viewModelScope.launch { deleteGroceryRows(groceryItems.value) }
    }

    /**
     * An empty input returns early, so no empty delete reaches the DAO or the scheduler.
     */
    private suspend fun deleteGroceryRows(rows: List<GroceryItem>) {
        if (rows.isEmpty()) return
        val ids = rows.map { it.id }
        groceryDao.deleteByIds(ids)
        AppSyncScheduler.deleteGroceryItems(ids)
    }

    /**
     * These fields outlive every instance, so a new view model starts with the last chosen scope
     * and range. Before any choice they default to PERSONAL and WEEK.
     */
    private companion object {
        val currentScope = MutableStateFlow(PlanScope.PERSONAL)
        val currentRange = MutableStateFlow(GroceryListRange.WEEK)
    }
}
