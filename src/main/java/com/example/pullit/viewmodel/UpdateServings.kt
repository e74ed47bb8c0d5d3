/*
 * Stores a new servings count for a meal plan item, marks it dirty and queues a push. Counts below
 * one are ignored.
 */
package com.example.pullit.viewmodel

import androidx.lifecycle.viewModelScope
import com.example.pullit.data.model.MealPlanItem
import com.example.pullit.data.sync.AppSyncScheduler
import com.example.pullit.data.sync.markDirty
import kotlinx.coroutines.launch

fun MealPlanViewModel.updateServings(item: MealPlanItem, newServings: Int) {
    viewModelScope.launch {
        // Zero and negative counts leave the stored item unchanged and queue nothing.
        if (newServings < 1) return@launch
        mealPlanDao.upsert(markDirty(item.copy(servings = newServings)))
        AppSyncScheduler.enqueuePush()
    }
}
