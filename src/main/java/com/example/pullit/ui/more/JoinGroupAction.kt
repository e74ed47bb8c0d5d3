/*
 * Joins a group with the text in inputState. The text is read only when invoked, so edits made
 * after construction are used.
 */
package com.example.pullit.ui.more

import androidx.compose.runtime.MutableState
import com.example.pullit.service.GroupManager

internal class JoinGroupAction(
    private val manager: GroupManager,
    private val inputState: MutableState<String>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        manager.joinGroup(inputState.value)
    }
}
