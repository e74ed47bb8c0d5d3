package com.example.pullit.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import com.example.pullit.data.AppSettings

@Composable
fun rememberParityFeatureStrings(): ParityFeatureStrings {
    val context = LocalContext.current
    // Collected as state, so a language change recomposes callers with strings for the new
    // language.
    val language by AppSettings.getInstance(context).language.collectAsState()
    return ParityFeatureStrings.forLanguage(language)
}
