/*
 * Does nothing when invoked and fills the mutate slot for dissolving.
 */
package com.example.pullit.ui.more

internal class NoOpDissolveStep : suspend () -> Unit {
    override suspend fun invoke() = Unit
}
