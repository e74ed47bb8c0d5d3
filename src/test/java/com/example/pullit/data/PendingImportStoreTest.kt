/*
 * Checks PendingImportStore in two ways. First, two stores built on the same Context must see one
 * shared queue. Second, a store built over an explicit DataStore file must still hold a queued
 * import after the scope that owned the first DataStore is cancelled and a new DataStore opens the
 * same file. Both tests run inside runBlocking, so each suspend call on a store finishes before
 * the next assertion reads it.
 */
package com.example.pullit.data

import android.content.Context
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.test.core.app.ApplicationProvider
import com.example.pullit.data.share.PendingImport
import com.example.pullit.data.share.PendingImportStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PendingImportStoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun storesMadeFromTheContextShareOneQueue() = runBlocking {
        val fromShare = PendingImportStore(context)
        val fromApp = PendingImportStore(context)
        // Clearing first means the later list holds only the import enqueued here.
        fromApp.clear()
        val link = PendingImport(kind = PendingImport.Kind.URL, payload = "https://example.org/r/1")
        fromShare.enqueue(link)
        // The import is enqueued through one instance and read through the other, so equality of
        // the whole list shows both read the same queue.
        assertEquals(listOf(link), fromApp.list())
        fromApp.remove(link.id)
        // Removal by id through fromApp must empty what fromShare sees.
        assertEquals(emptyList<PendingImport>(), fromShare.list())
    }

    @Test
    fun aQueuedImportSurvivesARestart() = runBlocking {
        val file = context.preferencesDataStoreFile("pending_imports_restart")
        // Each call builds a fresh DataStore over the same file, in its own scope with a
        // SupervisorJob, and returns that job so the caller can end this process.
        fun start(): Pair<PendingImportStore, Job> {
            val job = SupervisorJob()
            // DataStore allows only one active instance per file, so the second start() can open
            // the file only once the first scope's job has finished.
            return PendingImportStore(PreferenceDataStoreFactory.create(scope = CoroutineScope(Dispatchers.IO + job)) { file }) to job
        }
        val (before, process) = start()
        // The store lets go of its file in a completion handler, which join() does not wait for;
        // handlers run in the order they were added, so this one runs after the store's.
        val released = Job().also { process.invokeOnCompletion { _ -> it.complete() } }
        val text = PendingImport(kind = PendingImport.Kind.TEXT, payload = "Soup\nwater\nboil")
        before.enqueue(text)
        // Cancelling the job plays the part of the process dying; enqueue has already returned, so
        // the import must be written by now.
        process.cancel()
        released.join()
        // The second store has only the file to read from, so finding the same import proves it
        // was persisted and not held in memory.
        val (after, _) = start()
        assertEquals(listOf(text), after.list())
    }
}
