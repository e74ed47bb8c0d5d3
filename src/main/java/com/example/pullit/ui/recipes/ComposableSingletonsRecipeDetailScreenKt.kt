package com.example.pullit.ui.recipes

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material.icons.outlined.OpenInNew
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.pullit.ui.components.IOSActivityIndicator
import com.example.pullit.ui.components.IOSIcons
import com.example.pullit.ui.theme.primary

// Shared, capture-free composable lambdas used by the recipe detail screen.
internal object `ComposableSingletons$RecipeDetailScreenKt` {

    /**
     * Renders nothing, which lets a slot be filled while staying visually empty.
     */
    internal val `lambda$-1199539933`: @Composable () -> Unit = {
    }

    /**
     * The auto-mirrored arrow flips in right-to-left layouts, so "Back" still points toward the
     * leading edge.
     */
    internal val `lambda$1807932452`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
        )
    }

    /**
     * Fills the space first, then insets by the given padding, so the spinner is centered only
     * within the area the padding leaves free.
     */
    internal val `lambda$-350580302`: @Composable (PaddingValues) -> Unit = { innerPadding ->
        Box(
            modifier = Modifier.fillMaxSize().padding(innerPadding),
            contentAlignment = Alignment.Center,
        ) {
            IOSActivityIndicator(
                color = primary,
            )
        }
    }

    /**
     * A null description makes accessibility services skip this icon, so any spoken label has to
     * come from the element around it.
     */
    internal val `lambda$-1625333475`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.ChevronLeft,
            contentDescription = null,
            tint = primary,
        )
    }

    internal val `lambda$337716678`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.ChevronRight,
            contentDescription = null,
            tint = primary,
        )
    }

    internal val `lambda$236290503`: @Composable () -> Unit = {
    }

    internal val `lambda$425563295`: @Composable () -> Unit = {
        Icon(
            imageVector = IOSIcons.Share,
            contentDescription = "Share",
        )
    }

    internal val `lambda$1494320692`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Link,
            contentDescription = null,
        )
    }

    internal val `lambda$-1780695203`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Image,
            contentDescription = null,
        )
    }

    internal val `lambda$-39542512`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Edit,
            contentDescription = "Edit",
        )
    }

    internal val `lambda$-1349691050`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.MoreVert,
            contentDescription = "More",
        )
    }

    internal val `lambda$584805872`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.OpenInNew,
            contentDescription = null,
        )
    }

    internal val `lambda$1719731097`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Description,
            contentDescription = null,
        )
    }

    internal val `lambda$-771016277`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Refresh,
            contentDescription = null,
        )
    }

    /**
     * The tint is read from the theme's error color at composition time, so it changes with the
     * active color scheme.
     */
    internal val `lambda$149736596`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Delete,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.error,
        )
    }

    /**
     * The LazyItemScope receiver lets this be passed directly as lazy list item content; it adds
     * 20dp of vertical space.
     */
    internal val `lambda$-1988670823`: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(20.dp))
    }

    /**
     * Same as the spacer above, but 16dp tall.
     */
    internal val `lambda$-311647496`: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(16.dp))
    }
}
