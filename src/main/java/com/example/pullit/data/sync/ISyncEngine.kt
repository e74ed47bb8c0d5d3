package com.example.pullit.data.sync

/** The two full passes that [SyncScheduler] runs for the signed-in user. */
interface ISyncEngine {
    suspend fun pullAll(userId: String)
    suspend fun pushAll(userId: String)
}
