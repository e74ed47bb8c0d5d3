package com.example.pullit.data.share

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The queue's one DataStore for the whole process: PendingImportStore is created in several
 * places, and DataStore allows a single active instance per file.
 */
val Context.pendingImportsDataStore: DataStore<Preferences> by preferencesDataStore(name = "pending_imports")
