package com.example.pullit

import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput

fun AndroidComposeTestRule<*, *>.waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 20_000) =
    waitUntil(timeoutMs) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }

private fun AndroidComposeTestRule<*, *>.shows(text: String) =
    onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

/**
 * From MainActivity's start to the recipe list with its tabs: accepts the privacy consent when it shows,
 * then signs up a new account and names it. An app that starts signed in (the session of an earlier test
 * in this JVM) goes straight on. Returns the e-mail signed up with, or null.
 */
fun AndroidComposeTestRule<*, *>.startSignedIn(name: String = "Ada"): String? {
    waitUntil(20_000) { shows("Agree & Continue") || shows("Sign In") || shows("Meal Plan") }
    if (shows("Agree & Continue")) {
        onNodeWithText("Agree & Continue").performClick()
        waitUntil(20_000) { shows("Sign In") || shows("Meal Plan") }
    }
    if (shows("Meal Plan")) return null
    val email = "start-${System.nanoTime()}@example.com"
    onNodeWithText("Don't have an account", substring = true).performClick()
    onNodeWithText("Email").performTextInput(email)
    onNodeWithText("Password").performTextInput("secret-pass-1")
    onNodeWithText("Sign Up").performClick()
    waitForText("What should we call you?")
    onNodeWithText("Display name").performTextInput(name)
    onNodeWithText("Continue").performClick()
    waitForText("Meal Plan")
    return email
}
