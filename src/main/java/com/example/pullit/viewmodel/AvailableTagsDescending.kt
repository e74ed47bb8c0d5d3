/*
 * Orders map entries by value from largest to smallest; swapping a and b reverses compareValues,
 * which also puts null values last.
 */
package com.example.pullit.viewmodel

import java.util.Comparator

import kotlin.comparisons.compareValues

internal class AvailableTagsDescending<T> : Comparator<Map.Entry<*, *>> {
    override fun compare(
        a: Map.Entry<*, *>,
        b: Map.Entry<*, *>
    ): Int {
        return compareValues(
            b.value as Comparable<*>?,
            a.value as Comparable<*>?
        )
    }
}
