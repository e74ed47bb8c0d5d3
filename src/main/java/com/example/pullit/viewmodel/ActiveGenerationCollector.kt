package com.example.pullit.viewmodel

import kotlinx.coroutines.flow.FlowCollector

// Emits true while any task is neither completed nor failed.
class ActiveGenerationCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<List<GenerationTask>> {
    override suspend fun emit(value: List<GenerationTask>) {
        // An empty list emits false.
        collector.emit(value.any { !it.isCompleted && !it.isError })
    }
}
