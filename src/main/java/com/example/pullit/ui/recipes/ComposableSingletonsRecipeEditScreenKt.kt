package com.example.pullit.ui.recipes

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.FitnessCenter
import androidx.compose.material.icons.outlined.Grass
import androidx.compose.material.icons.outlined.LocalFireDepartment
import androidx.compose.material.icons.outlined.Timer
import androidx.compose.material.icons.outlined.WaterDrop
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.pullit.ui.theme.error
import com.example.pullit.ui.theme.info
import com.example.pullit.ui.theme.primary
import com.example.pullit.ui.theme.success
import com.example.pullit.ui.theme.textTertiary
import com.example.pullit.ui.theme.warning

/**
 * Composable lambdas of the recipe edit screen that capture nothing,
 * held once as singleton members.
 */
@Suppress(
    "ktlint:standard:property-naming",
    "ktlint:standard:function-naming",
    "DEPRECATION",
)
/**
 * Each member is built once and the same instance is returned on every read, so a composable
 * taking one of these as a parameter sees an unchanged value and can skip recomposition.
 */
internal object ComposableSingletonsRecipeEditScreenKt {

    /** Back navigation arrow icon. */
    val lambda1873204950: @Composable () -> Unit = @Composable {
        // AutoMirrored flips the arrow in right-to-left layouts; "Back" is what accessibility
        // services announce.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
        )
    }

    /** Timer icon in the tertiary text color. */
    val lambda88595521: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Outlined.Timer,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = textTertiary,
        )
    }

    /** Empty content. */
    val lambdaNeg1170219947: @Composable () -> Unit = @Composable {}

    /** Progress indicator centered in the padded content area. */
    val lambda1777145188: @Composable (PaddingValues) -> Unit = @Composable { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentAlignment = Alignment.Center,
        ) {
            // Padding is applied before centering, so the indicator sits in the middle of the area
            // left inside the given padding rather than the whole screen.
            CircularProgressIndicator(color = primary)
        }
    }

    /** Fire icon in the error color. */
    val lambdaNeg1687936241: @Composable () -> Unit = @Composable {
        // A null description marks the icon as decorative, so accessibility services skip it; the
        // same holds for every other unlabelled icon here.
        Icon(
            imageVector = Icons.Outlined.LocalFireDepartment,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = error,
        )
    }

    /** "Increase" plus icon. */
    val lambdaNeg114808277: @Composable () -> Unit = @Composable {
        // Icons.Default is the Filled set.
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = "Increase",
            modifier = Modifier.size(16.dp),
            tint = primary,
        )
    }

    /** Fitness icon in the info color. */
    val lambdaNeg167438728: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Outlined.FitnessCenter,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = info,
        )
    }

    /**
     * Water-drop icon in the warning color.
     */
    val lambda195436344: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Outlined.WaterDrop,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = warning,
        )
    }

    /**
     * Grass icon in the success color.
     */
    val lambda1104665697: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Outlined.Grass,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = success,
        )
    }
}
