package com.example.pullit.ui.more

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import com.example.pullit.data.AppSettings

/**
 * Compose helper that picks the right `MembershipStrings` instance based on
 * the user's language preference, observed from the `AppSettings`
 * StateFlow via `collectAsState()`.
 */
@Composable
internal fun rememberMembershipStrings(): MembershipStrings {
    val ctx = LocalContext.current
    // collectAsState recomposes callers when the language changes, so the strings switch
    // immediately.
    val lang by AppSettings.getInstance(ctx).language.collectAsState()
    return MembershipStrings.forLanguage(lang)
}

/**
 * Returns true when the app language is Chinese: Simplified or Traditional
 * Chinese, or the system setting when the default locale's language is "zh".
 */
@Composable
internal fun rememberAppIsChinese(): Boolean {
    val ctx = LocalContext.current
    val lang by AppSettings.getInstance(ctx).language.collectAsState()
    // SYSTEM resolves via Locale.getDefault().
    return when (lang) {
        // This when has no else branch, so a new AppLanguage value fails to compile here.
        com.example.pullit.data.AppLanguage.CHINESE,
        com.example.pullit.data.AppLanguage.TRADITIONAL_CHINESE -> true
        com.example.pullit.data.AppLanguage.ENGLISH -> false
        // Locale.getDefault() is not observed state, so a system locale change alone triggers no
        // recomposition.
        com.example.pullit.data.AppLanguage.SYSTEM -> java.util.Locale.getDefault().language == "zh"
    }
}
