/*
 * Builds the app's Compose theme from user settings: it reads the appearance and language flows
 * from AppSettings, picks a light or dark colour scheme and a string table, and recolours the
 * window's status bar to match. The chosen strings, press indication and default text style are
 * provided as composition locals around MaterialTheme, so everything inside content sees them.
 * Because both settings are collected as state, changing either one recomposes the theme and its
 * whole subtree.
 */
package com.example.pullit.ui.theme

import android.app.Activity
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import com.example.pullit.data.AppAppearance
import com.example.pullit.data.AppLanguage
import com.example.pullit.data.AppSettings
import com.example.pullit.ui.LocalStrings
import com.example.pullit.ui.ChineseStrings
import com.example.pullit.ui.EnglishStrings
import com.example.pullit.ui.TraditionalChineseStrings
import java.util.Locale
import com.example.pullit.util.AppLanguage as LanguageStore

/**
 * In the light scheme the pale primary shade is the container and the dark shade draws on it;
 * secondary and onSurfaceVariant share textSecondary.
 */
private val LightColorScheme = lightColorScheme(
    primary = primary,
    onPrimary = Color.White,
    primaryContainer = primaryLight,
    onPrimaryContainer = primaryDark,
    secondary = textSecondary,
    background = backgroundLight,
    onBackground = textPrimaryLight,
    surface = surfaceLight,
    onSurface = textPrimaryLight,
    surfaceVariant = surfaceSecondaryLight,
    onSurfaceVariant = textSecondary,
    error = error,
    onError = Color.White,
    outline = borderLight,
)

/**
 * Mirrors the light scheme but swaps primaryDark and primaryLight between container and
 * on-container, and uses the dark background, surface and border values.
 */
private val DarkColorScheme = darkColorScheme(
    primary = primary,
    onPrimary = Color.White,
    primaryContainer = primaryDark,
    onPrimaryContainer = primaryLight,
    secondary = textSecondary,
    background = backgroundDark,
    onBackground = textPrimaryDark,
    surface = surfaceDark,
    onSurface = textPrimaryDark,
    surfaceVariant = surfaceSecondaryDark,
    onSurfaceVariant = textSecondary,
    error = error,
    onError = Color.White,
    outline = borderDark,
)

@Composable
fun PullitTheme(
    content: @Composable () -> Unit,
) {
    val context = LocalContext.current
    val settings = AppSettings.getInstance(context)
    val appearance by settings.appearance.collectAsState()
    val language by settings.language.collectAsState()

    // SYSTEM follows the device's dark mode through isSystemInDarkTheme, so it updates when the
    // device setting changes.
    val darkTheme = when (appearance) {
        AppAppearance.LIGHT -> false
        AppAppearance.DARK -> true
        AppAppearance.SYSTEM -> isSystemInDarkTheme()
    }
    // This assignment runs on every composition of this function, so LanguageStore always holds
    // the key of the latest selected language, including SYSTEM.
    LanguageStore.storedLanguage = language.key
    val strings = when (language) {
        AppLanguage.SYSTEM -> {
            val locale = Locale.getDefault()
            // For example, zh-Hant-CN and zh-HK pick Traditional, zh-CN picks Simplified, and
            // fr-FR falls back to English.
            if (locale.language == "zh") {
                val region = locale.country
                // Traditional script, or regions where Traditional Chinese is used
                if (locale.script == "Hant" || region == "TW" || region == "HK" || region == "MO") {
                    TraditionalChineseStrings
                } else {
                    ChineseStrings
                }
            } else {
                EnglishStrings
            }
        }
        AppLanguage.CHINESE -> ChineseStrings
        AppLanguage.TRADITIONAL_CHINESE -> TraditionalChineseStrings
        AppLanguage.ENGLISH -> EnglishStrings
    }

    val colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme
    val view = LocalView.current
    // Skipped in edit mode, such as a layout preview, where the view's context is not an Activity
    // and the cast below would fail.
    if (!view.isInEditMode) {
        SideEffect {
            val window = (view.context as Activity).window
            window.statusBarColor = colorScheme.background.toArgb()
            // Dark status bar icons are used on the light background and light icons on the dark
            // one, so they stay readable.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = !darkTheme
        }
    }

    // These locals wrap MaterialTheme, so content reads the strings, indication and base text
    // style alongside the colour scheme.
    CompositionLocalProvider(
        LocalStrings provides strings,
        LocalIndication provides IOSPressIndication,
        LocalTextStyle provides TextStyle(
            fontSize = 15.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = interFamily,
            lineHeight = 20.sp,
        ),
    ) {
        MaterialTheme(
            colorScheme = colorScheme,
            typography = appTypography,
            content = content,
        )
    }
}
