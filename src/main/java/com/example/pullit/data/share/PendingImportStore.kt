package com.example.pullit.data.share

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

// Serialized as a JSON array under "pending_imports_json".
class PendingImportStore(private val dataStore: DataStore<Preferences>) {

    constructor(context: Context) : this(context.applicationContext.pendingImportsDataStore)

    private val json = Json {
        // Entries stored with fields that PendingImport lacks still decode; otherwise one unknown
        // field would empty the whole queue.
        ignoreUnknownKeys = true
        encodeDefaults = true
    }
    private val serializer = ListSerializer(PendingImport.serializer())

    /** Never throws; returns emptyList() for a missing, empty or unparsable value. */
    internal fun decode(raw: String?): List<PendingImport> {
        if (raw.isNullOrEmpty()) return emptyList()
        // A corrupt value reads as empty, so the next enqueue or remove overwrites it and those
        // items are lost.
        return runCatching { json.decodeFromString(serializer, raw) }.getOrDefault(emptyList())
    }

    private fun encode(list: List<PendingImport>): String = json.encodeToString(serializer, list)

    /** Emits the current queue whenever it changes. */
    val flow: Flow<List<PendingImport>> = dataStore.data.map { prefs -> decode(prefs[KEY]) }

    /** Appends one item to the on-disk queue. */
    suspend fun enqueue(item: PendingImport) {
        // The read and write share one edit transaction, so concurrent enqueues and removes cannot
        // drop each other's changes.
        dataStore.edit { prefs ->
            val current = decode(prefs[KEY])
            prefs[KEY] = encode(current + item)
        }
    }

    /** Current queue, taken as the first value of [flow]. */
    suspend fun list(): List<PendingImport> = flow.first()

    /** Removes the items with [id]. Safe to call with an id that is not present. */
    suspend fun remove(id: String) {
        dataStore.edit { prefs ->
            val current = decode(prefs[KEY])
            // Drops every entry with this id, duplicates included; an emptied queue is stored as
            // an empty array.
            prefs[KEY] = encode(current.filter { it.id != id })
        }
    }

    /** Wipes the whole queue. */
    suspend fun clear() {
        dataStore.edit { prefs -> prefs.remove(KEY) }
    }

    companion object {
        internal val KEY = stringPreferencesKey("pending_imports_json")
    }
}
