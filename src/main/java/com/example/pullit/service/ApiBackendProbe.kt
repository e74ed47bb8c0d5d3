/*
 * Immutable value pairing an ApiBackend with a latency in milliseconds.
 */
package com.example.pullit.service

data class ApiBackendProbe(val backend: ApiBackend, val latencyMs: Long)
