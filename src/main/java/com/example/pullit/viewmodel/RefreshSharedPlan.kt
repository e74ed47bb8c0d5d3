/*
 * Launches, in the view model's scope, a refresh that hands the group fetch and the pull as two
 * separate steps to SharedSyncRefresher.
 */
package com.example.pullit.viewmodel

import androidx.lifecycle.viewModelScope
import com.example.pullit.data.sync.SharedSyncRefresher
import com.example.pullit.service.GroupManager
import kotlinx.coroutines.launch

/**
 * Refreshes the joined group, then pulls remote changes through [com.example.pullit.data.sync.AppSyncScheduler.pullNow].
 */
fun MealPlanViewModel.refreshSharedPlan(groupManager: GroupManager) {
    // The work is cancelled when the view model is cleared.
    viewModelScope.launch {
        SharedSyncRefresher.refreshGroupThenPull(
            { fetchGroupStep(groupManager) },
            { pullNowStep() },
        )
    }
}
