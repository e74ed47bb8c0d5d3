/*
 * A roulette group: random UUID id, optional label, count defaulting to one.
 */
package com.example.pullit.ui.recipes

import java.util.UUID

data class RouletteDrawGroup(
    val id: String = UUID.randomUUID().toString(),
    val label: String? = null,
    val count: Int = 1,
)
