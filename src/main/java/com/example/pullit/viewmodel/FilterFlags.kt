/*
 * Pairs the shared and official flags, with shared as first.
 */
package com.example.pullit.viewmodel

public fun filterFlags(shared: Boolean, official: Boolean): Pair<Boolean, Boolean> =
    shared to official
