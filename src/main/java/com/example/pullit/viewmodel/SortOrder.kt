package com.example.pullit.viewmodel

/**
 * Defines the available sort orders.
 */
enum class SortOrder {
    /**
     * Ordinals follow this declaration order, starting at zero with NEWEST.
     */
    NEWEST,
    OLDEST,
    NAME,
    CUSTOM
}
