package com.example.pullit.ui.recipes

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material.icons.outlined.Casino
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.pullit.ui.theme.primary
import com.example.pullit.ui.theme.textTertiary

/**
 * Each lambda here is built once when the object loads, so every caller gets the same instance.
 */
object `ComposableSingletons$RecipeListScreenKt` {
    /**
     * The icon has a spoken description because nothing else here describes it to screen readers.
     */
    internal val `lambda$304371749`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Casino, contentDescription = "Random recipe",
            modifier = Modifier.size(20.dp),
        )
    }

    /**
     * Needs a RowScope receiver, so it only fits Row-based slots. The icon has no description
     * because the label beside it says the same thing.
     */
    internal val `lambda$-448427553`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Filled.Verified,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = primary,
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = "官方推荐",
            color = primary,
            fontWeight = FontWeight.SemiBold,
        )
    }

    // Faded "add" placeholder centred in its box
    internal val `lambda$231416677`: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            // A null description keeps this decorative placeholder out of accessibility. Alpha 0.4
            // fades the tertiary colour further.
            Icon(
                imageVector = Icons.Default.Add,
                contentDescription = null,
                modifier = Modifier.size(12.dp),
                tint = textTertiary.copy(alpha = 0.4f),
            )
        }
    }
}
