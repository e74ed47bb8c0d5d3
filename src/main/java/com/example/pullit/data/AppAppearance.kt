package com.example.pullit.data

/** The app's appearance setting: always light, always dark, or following the system. */
enum class AppAppearance {
    LIGHT,
    DARK,
    SYSTEM,
}
