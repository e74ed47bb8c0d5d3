/*
 * Turns a stream of task lists into a Boolean stream by wrapping each collector in
 * ActiveGenerationCollector.
 */
package com.example.pullit.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ActiveGenerationFlow(private val upstream: Flow<List<GenerationTask>>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(ActiveGenerationCollector(collector))
    }
}
