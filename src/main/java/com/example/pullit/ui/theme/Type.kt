package com.example.pullit.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.example.pullit.R

/**
 * The app's typeface. res/font/inter.ttf stands in for Inter: it is a copy of DejaVu Sans (Bitstream
 * Vera licence) as Debian ships it. Other weights are synthesized from it.
 */
val interFamily = FontFamily(Font(R.font.inter, FontWeight.Normal))

private fun style(size: Int, line: Int, weight: FontWeight = FontWeight.Normal) =
    TextStyle(fontFamily = interFamily, fontWeight = weight, fontSize = size.sp, lineHeight = line.sp)

/** Material type scale on iOS text sizes (large title 34, title 28/22/20, headline 17, body 17/15/13). */
val appTypography = Typography(
    displayLarge = style(34, 41, FontWeight.Bold),
    displayMedium = style(28, 34, FontWeight.Bold),
    displaySmall = style(22, 28, FontWeight.Bold),
    headlineLarge = style(28, 34, FontWeight.Bold),
    headlineMedium = style(22, 28, FontWeight.SemiBold),
    headlineSmall = style(20, 25, FontWeight.SemiBold),
    titleLarge = style(20, 25, FontWeight.SemiBold),
    titleMedium = style(17, 22, FontWeight.SemiBold),
    titleSmall = style(15, 20, FontWeight.SemiBold),
    bodyLarge = style(17, 22),
    bodyMedium = style(15, 20),
    bodySmall = style(13, 18),
    labelLarge = style(15, 20, FontWeight.Medium),
    labelMedium = style(13, 18, FontWeight.Medium),
    labelSmall = style(11, 13, FontWeight.Medium),
)
