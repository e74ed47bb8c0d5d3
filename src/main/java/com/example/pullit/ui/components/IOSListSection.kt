package com.example.pullit.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.pullit.ui.theme.interFamily
import com.example.pullit.ui.theme.textSecondary
import com.example.pullit.ui.theme.textTertiary
import java.util.Locale

/**
 * iOS-style inset-grouped list section (the `Form` look): surface-coloured card
 * clipped to the iOS radius (14dp), optional uppercase section header above and
 * footer text below.
 *
 * Children inside the block run in an [IOSListSectionScope] whose row counter is
 * reset on every composition.
 *
 *     IOSListSection(header = "Data", footer = "Exported recipes stay where you save them.") {
 *         IOSListRow(title = "Export recipes", leadingIcon = Icons.Outlined.FileUpload,
 *                    onClick = onExport, showChevron = true)
 *         IOSListRow(title = "Import recipes", onClick = onImport)
 *     }
 */
@Composable
fun IOSListSection(
    modifier: Modifier = Modifier,
    header: String? = null,
    footer: String? = null,
    content: @Composable IOSListSectionScope.() -> Unit,
) {
    // Remembered so one scope instance outlives recompositions, which is why its counter has to be
    // zeroed before the children run again.
    val scope = remember { IOSListSectionScope() }
    // Restart row numbering for this pass over the section's children.
    scope.rowCounter[0] = 0

    Column(modifier = modifier.fillMaxWidth()) {
        // Only a null header is skipped; an empty string still renders a padded, blank Text.
        if (header != null) {
            // Locale.ROOT keeps casing the same on every device, so a locale such as Turkish
            // cannot change how an "i" is uppercased.
            Text(
                text = header.uppercase(Locale.ROOT),
                color = textSecondary,
                style = TextStyle(
                    fontFamily = interFamily,
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 13.sp,
                    lineHeight = 16.sp,
                ),
                modifier = Modifier.padding(start = 16.dp, top = 4.dp, bottom = 6.dp),
            )
        }

        // Clip comes before background so the surface colour stops at the 14dp corners; the other
        // order would paint square corners.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(MaterialTheme.colorScheme.surface),
        ) {
            scope.content()
        }

        // The footer, unlike the header, has end padding, so long text wraps inside the card's
        // 16dp inset.
        if (footer != null) {
            Text(
                text = footer,
                color = textTertiary,
                style = TextStyle(
                    fontFamily = interFamily,
                    fontWeight = FontWeight.Normal,
                    fontSize = 13.sp,
                    lineHeight = 16.sp,
                ),
                modifier = Modifier.padding(start = 16.dp, top = 6.dp, end = 16.dp),
            )
        }
    }
}
