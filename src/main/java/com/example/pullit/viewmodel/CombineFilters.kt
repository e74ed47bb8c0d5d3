/*
 * Bundles the cook-time, calorie and tag filters into one Triple, in that order.
 */
package com.example.pullit.viewmodel

import kotlin.Triple

public fun combineFilters(
    ct: CookTimeFilter,
    cal: CalorieFilter,
    tags: Set<String>
): Triple<CookTimeFilter, CalorieFilter, Set<String>> = Triple(ct, cal, tags)
