package com.example.pullit.ui.more

import androidx.compose.runtime.MutableState
import com.example.pullit.service.MembershipManager

/** Joins the membership group using the code currently held in [input]. */
suspend fun joinMembershipGroup(manager: MembershipManager, input: MutableState<String>) {
    // The value is read once here and passed on without trimming.
    manager.joinMembershipGroup(input.value)
}
