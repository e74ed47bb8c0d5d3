package com.example.pullit.ui.more

import com.example.pullit.service.MembershipManager

/** Leaves the current membership group. */
suspend fun leaveMembershipGroup(manager: MembershipManager) {
    // No group id is passed, so the manager must track the current group.
    manager.leaveMembershipGroup()
}
