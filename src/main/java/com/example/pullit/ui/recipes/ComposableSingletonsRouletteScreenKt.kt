package com.example.pullit.ui.recipes

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.example.pullit.ui.theme.error

object `ComposableSingletons$RouletteScreenKt` {
    /**
     * All three icons pass a null description, so screen readers need the enclosing control to
     * give the meaning.
     */
    internal val `lambda$1330174219`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Remove, contentDescription = null,
        )
    }

    internal val `lambda$1338333428`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Add, contentDescription = null,
        )
    }

    /**
     * The error tint marks delete as destructive, unlike the plain add and remove icons.
     */
    internal val `lambda$-2093229488`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete, contentDescription = null,
            tint = error,
        )
    }
}
