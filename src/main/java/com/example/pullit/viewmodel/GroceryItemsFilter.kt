/*
 * Narrows grocery rows to the shown scope: personal keeps rows with no groupId, shared keeps rows
 * whose groupId equals the current group's id.
 */
package com.example.pullit.viewmodel

import com.example.pullit.data.model.FamilyGroup
import com.example.pullit.data.model.GroceryItem

internal suspend fun groceryItemsFilter(rows: List<GroceryItem>, scope: MealPlanViewModel.PlanScope, group: FamilyGroup?): List<GroceryItem> =
    when (scope) {
        MealPlanViewModel.PlanScope.PERSONAL -> rows.filter { it.groupId == null }
        // With a null group or a group without an id, the shared scope matches no row at all.
        MealPlanViewModel.PlanScope.SHARED -> rows.filter { item -> group?.id?.let { item.groupId == it } ?: false }
    }
