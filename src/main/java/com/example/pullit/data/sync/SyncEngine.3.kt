package com.example.pullit.data.sync

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class SyncEngine {

    /**
     * Serializes pushAll calls; this Mutex is not reentrant, so a nested pushAll would suspend
     * forever.
     */
    private val syncMutex = Mutex()

    /**
     * Full push for the given user, run on the IO dispatcher while holding the sync mutex.
     */
    suspend fun pushAll(userId: String) = withContext(Dispatchers.IO) {
        syncMutex.withLock {
            pushAllInternal(userId)
        }
    }

}
