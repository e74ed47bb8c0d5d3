/*
 * Dissolves the current group, then, when an old group id is supplied, runs the shared-space
 * mutation steps with a no-op mutate step and a purge of that group's shared plan data as the
 * afterLocalCommit step.
 */
package com.example.pullit.ui.more

import android.content.Context
import com.example.pullit.service.GroupManager

internal class DissolveGroupAction(
    private val manager: GroupManager,
    private val oldGroupId: String?,
    private val context: Context,
) : suspend () -> Unit {
    override suspend fun invoke() {
        manager.dissolveGroup()
        // A null oldGroupId skips the purge, but the dissolve itself still runs.
        oldGroupId?.let {
            runSharedSpaceMutationSteps(
                mutate = NoOpDissolveStep(),
                afterLocalCommit = listOf(
                    DissolveGroupPurgeStep(it, context),
                ),
            )
        }
    }
}
