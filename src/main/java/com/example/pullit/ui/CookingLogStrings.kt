/*
 * Holds the text for a cooking log screen; most entries are fixed strings, while choosePhotos,
 * actualServings, minutes and servings are functions that build a message from a number.
 */
package com.example.pullit.ui

/**
 * Data class equality compares the lambda fields by reference, so copies built with separate
 * lambdas are unequal.
 */
data class CookingLogStrings(
    val title: String,
    val addLog: String,
    val emptyMessage: String,
    val viewHistory: String,
    val choosePhotos: (Int) -> String,
    val photoLimitReached: String,
    val noteLabel: String,
    val reminderLabel: String,
    val actualMinutesLabel: String,
    val actualServings: (Int) -> String,
    val save: String,
    val cancel: String,
    val done: String,
    val historyEmpty: String,
    val failed: String,
    val ok: String,
    val success: String,
    val minutes: (Int) -> String,
    val servings: (Int) -> String
)
