package com.example.pullit.data.sync

/**
 * Refreshes the sharing group and then pulls.
 *
 * @param refreshGroup refetch the group (best-effort — a failure is logged and
 *   does not abort the pull).
 * @param pull the pull to run afterwards.
 */
object SharedSyncRefresher {
    suspend fun refreshGroupThenPull(refreshGroup: suspend () -> Unit, pull: suspend () -> Unit) {
        // On failure the pull still runs.
        try {
            // Runs first so the pull sees the refreshed group.
            refreshGroup()
        } catch (e: Throwable) {
            System.err.println("[SharedSyncRefresher] fetch group failed: ${e.message}")
        }
        // Exceptions thrown by pull are not caught and reach the caller.
        pull()
    }
}
