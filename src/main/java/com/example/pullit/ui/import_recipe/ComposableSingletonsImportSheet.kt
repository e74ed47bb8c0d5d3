package com.example.pullit.ui.import_recipe

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.pullit.ui.theme.textSecondary

/**
 * Caches the composable lambdas of the import sheet that capture nothing,
 * so they are not recreated on each composition.
 */
object `ComposableSingletons$ImportSheetKt` {
    /**
     * A null contentDescription marks the icon as decorative, so screen readers skip it.
     */
    internal val `lambda$-214911968`: @Composable () -> Unit = {
        Icon(
            Icons.Outlined.WorkspacePremium,
            contentDescription = null
        )
    }

    /**
     * The arguments are positional: image, the spoken "Clear" label, an 18 dp size, then the
     * textSecondary tint.
     */
    internal val `lambda$-1193324532`: @Composable () -> Unit = {
        Icon(
            Icons.Outlined.Close,
            "Clear",
            Modifier.size(18.dp),
            textSecondary
        )
    }
}
