package com.example.pullit

/** What Gradle would generate for the release build; a plain source file is enough for a Maven build. */
object BuildConfig {
    const val DEBUG: Boolean = false
    const val APPLICATION_ID: String = "com.example.pullit"
    const val BUILD_TYPE: String = "release"
    const val VERSION_CODE: Int = 1
    const val VERSION_NAME: String = "1.3.12"
}
