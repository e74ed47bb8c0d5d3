/*
 * Wraps group creation as a suspend callback that calls createGroup on the held manager.
 */
package com.example.pullit.ui.more

import com.example.pullit.service.GroupManager

internal class CreateGroupAction(
    private val manager: GroupManager,
) : suspend () -> Unit {
    override suspend fun invoke() {
        manager.createGroup()
    }
}
