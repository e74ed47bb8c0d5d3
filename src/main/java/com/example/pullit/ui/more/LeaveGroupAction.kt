/*
 * Leaves the current group, then, when an old group id is supplied, runs the shared-space mutation
 * steps with a no-op mutate step and a purge of that group's shared plan data after local commit.
 */
package com.example.pullit.ui.more

import android.content.Context
import com.example.pullit.service.GroupManager

internal class LeaveGroupAction(
    private val manager: GroupManager,
    private val oldGroupId: String?,
    private val context: Context,
) : suspend () -> Unit {
    override suspend fun invoke() {
        manager.leaveGroup()
        // If the id is null, nothing is purged, though leaveGroup has already run.
        oldGroupId?.let {
            runSharedSpaceMutationSteps(
                mutate = NoOpLeaveStep(),
                afterLocalCommit = listOf(
                    LeaveGroupPurgeStep(it, context),
                ),
            )
        }
    }
}
