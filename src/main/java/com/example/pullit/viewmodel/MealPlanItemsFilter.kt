/*
 * Applies the grocery filter's scope rule to meal plan rows: personal means a null groupId, shared
 * means the current group's id.
 */
package com.example.pullit.viewmodel

import com.example.pullit.data.model.FamilyGroup
import com.example.pullit.data.model.MealPlanItem

internal suspend fun mealPlanItemsFilter(rows: List<MealPlanItem>, scope: MealPlanViewModel.PlanScope, group: FamilyGroup?): List<MealPlanItem> =
    when (scope) {
        MealPlanViewModel.PlanScope.PERSONAL -> rows.filter { it.groupId == null }
        // Without a group id to compare, every shared row is dropped.
        MealPlanViewModel.PlanScope.SHARED -> rows.filter { item -> group?.id?.let { item.groupId == it } ?: false }
    }
