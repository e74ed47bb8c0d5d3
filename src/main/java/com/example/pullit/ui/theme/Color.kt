package com.example.pullit.ui.theme

import androidx.compose.ui.graphics.Color

// Brand colour and its container shades.
val primary = Color(0xFFE8743B)
val primaryLight = Color(0xFFFCE6DA)
val primaryDark = Color(0xFF7A3412)

val textPrimaryLight = Color(0xFF1C1C1E)
val textPrimaryDark = Color(0xFFF2F2F7)
// Secondary and tertiary text are read on both backgrounds, so they are mid greys.
val textSecondary = Color(0xFF8E8E93)
val textTertiary = Color(0xFFAEAEB2)

val backgroundLight = Color(0xFFF7F5F2)
val backgroundDark = Color(0xFF000000)
val surfaceLight = Color(0xFFFFFFFF)
val surfaceDark = Color(0xFF1C1C1E)
val surfaceSecondaryLight = Color(0xFFF0EDE8)
val surfaceSecondaryDark = Color(0xFF2C2C2E)
val borderLight = Color(0xFFE5E1DA)
val borderDark = Color(0xFF38383A)

// Status colours.
val error = Color(0xFFFF3B30)
val info = Color(0xFF007AFF)
val success = Color(0xFF34C759)
val warning = Color(0xFFFF9500)
