package com.example.pullit.ui.more

import com.example.pullit.data.model.MembershipSeatMember
import com.example.pullit.service.MembershipManager

/** Removes [member] from the membership group by its userId. */
suspend fun removeMembershipGroupMember(manager: MembershipManager, member: MembershipSeatMember) {
    // Only userId reaches the manager; the other member fields are not used here.
    manager.removeMembershipGroupMember(member.userId)
}
