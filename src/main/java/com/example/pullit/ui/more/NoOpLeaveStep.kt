/*
 * Does nothing when invoked and fills the mutate slot for leaving.
 */
package com.example.pullit.ui.more

internal class NoOpLeaveStep : suspend () -> Unit {
    override suspend fun invoke() = Unit
}
