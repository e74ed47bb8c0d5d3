package com.example.pullit.viewmodel

/**
 * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000.
 */
private const val DAY_MS = 24L * 60L * 60L * 1_000L
