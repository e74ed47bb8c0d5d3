/*
 * Exposes the group manager's suspending group fetch as one step of the shared-plan refresh.
 */
package com.example.pullit.viewmodel

import com.example.pullit.service.GroupManager

internal suspend fun fetchGroupStep(groupManager: GroupManager) {
    groupManager.fetchGroupSuspending()
}
