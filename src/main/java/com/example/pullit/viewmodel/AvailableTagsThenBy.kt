/*
 * Wraps another entry comparator and breaks its ties by ascending key, so entries with equal rank
 * end in key order.
 */
package com.example.pullit.viewmodel

import java.util.Comparator

import kotlin.comparisons.compareValues

internal class AvailableTagsThenBy<T>(
    private val previous: Comparator<Map.Entry<*, *>>
) : Comparator<Map.Entry<*, *>> {
    override fun compare(
        a: Map.Entry<*, *>,
        b: Map.Entry<*, *>
    ): Int {
        val previousCompare = previous.compare(a, b)
        // A key that is not Comparable fails the cast with ClassCastException.
        return if (previousCompare != 0) previousCompare else compareValues(
            a.key as Comparable<*>?,
            b.key as Comparable<*>?
        )
    }
}
