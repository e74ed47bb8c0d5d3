package com.example.pullit.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.outlined.IosShare
import androidx.compose.ui.graphics.vector.ImageVector

/** The app's iOS-style icons (SF Symbols look-alikes from the Material set). */
object IOSIcons {
    /** Disclosure chevron of navigable list rows. */
    val ChevronRight: ImageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight

    /** The square-and-arrow share symbol. */
    val Share: ImageVector = Icons.Outlined.IosShare
}
