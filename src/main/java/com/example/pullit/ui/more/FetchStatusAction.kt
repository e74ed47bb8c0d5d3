/*
 * Suspend callback that refreshes membership status through the manager's suspending status fetch.
 */
package com.example.pullit.ui.more

import com.example.pullit.service.MembershipManager

internal class FetchStatusAction(
    private val membershipManager: MembershipManager,
) : suspend () -> Unit {
    override suspend fun invoke() {
        membershipManager.fetchStatusSuspending()
    }
}
