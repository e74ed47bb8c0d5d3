package com.example.pullit.data

/** Decides whether the privacy consent screen must be shown. */
object PrivacyGate {
    /** Version of the privacy notice the app shows; raising it asks every user to consent again. */
    const val CURRENT_VERSION = 1

    /** True while no version, or an older one than [CURRENT_VERSION], has been accepted. */
    fun shouldShowConsent(acceptedVersion: Int): Boolean = acceptedVersion < CURRENT_VERSION
}
