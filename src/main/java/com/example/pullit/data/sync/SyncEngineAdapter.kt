package com.example.pullit.data.sync

/** Production adapter: forwards [ISyncEngine] calls to the wrapped [SyncEngine]. */
class SyncEngineAdapter(private val engine: SyncEngine) : ISyncEngine {
    /**
     * Plain delegation, so engine exceptions reach callers unchanged.
     */
    override suspend fun pullAll(userId: String) {
        engine.pullAll(userId)
    }

    override suspend fun pushAll(userId: String) {
        engine.pushAll(userId)
    }
}
