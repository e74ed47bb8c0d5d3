/*
 * Exposes an immediate sync pull as a suspending step for the shared-plan refresh.
 */
package com.example.pullit.viewmodel

import com.example.pullit.data.sync.AppSyncScheduler

internal suspend fun pullNowStep() {
    AppSyncScheduler.pullNow()
}
