/*
 * Holds the two labels for personal and shared scope.
 */
package com.example.pullit.ui

data class ScopeStrings(
    val personal: String,
    val shared: String
)
