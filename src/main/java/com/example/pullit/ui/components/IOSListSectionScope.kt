package com.example.pullit.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.pullit.ui.theme.interFamily
import com.example.pullit.ui.theme.primary
import com.example.pullit.ui.theme.textSecondary
import com.example.pullit.ui.theme.textTertiary

class IOSListSectionScope {
    /**
     * A one-element array lets every row in this scope share and bump one count when it first
     * composes. It is not Compose state, so writing it never triggers recomposition.
     */
    internal val rowCounter = intArrayOf(0)

    /**
     * A single list row. All rows whose index > 0 automatically draw a divider above.
     *
     * @param titleColor  Override the title text color.
     * @param showChevron null = auto (shows chevron when no [trailing] slot is provided and [onClick] is set).
     */
    @Composable
    fun IOSListRow(
        title: String,
        subtitle: String? = null,
        leadingIcon: ImageVector? = null,
        leadingTint: Color = primary,
        titleColor: Color = Color.Unspecified,
        trailing: (@Composable () -> Unit)? = null,
        showChevron: Boolean? = null,
        onClick: (() -> Unit)? = null,
    ) {
        // The index follows the order rows first compose in this scope, so the first row gets 0 and
        // draws no divider. It is remembered, so a recomposition of the caller's content alone, or
        // a row skipped in it, does not renumber the rows.
        val index = remember { rowCounter[0]++ }

        if (index > 0) {
            // Inset 52dp equals 16dp row padding plus the 22dp icon plus the 14dp spacer, so the
            // divider starts under the title text rather than the icon.
            HorizontalDivider(
                modifier = Modifier.padding(start = if (leadingIcon != null) 52.dp else 16.dp),
                thickness = 0.5.dp,
                color = MaterialTheme.colorScheme.outline.copy(alpha = 0.2f),
            )
        }

        // Clickable is applied before padding, so taps land on the whole row including its
        // padding.
        val clickModifier = if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier
        // An explicit showChevron wins. Otherwise a row with onClick and no trailing slot gets a
        // chevron, and any trailing slot hides it.
        val effectiveShowChevron = showChevron ?: (trailing == null && onClick != null)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .then(clickModifier)
                .defaultMinSize(minHeight = 44.dp)
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (leadingIcon != null) {
                Icon(
                    imageVector = leadingIcon,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = leadingTint,
                )
                Spacer(Modifier.width(14.dp))
            }

            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Center,
            ) {
                val rowTextStyle = TextStyle(
                    fontFamily = interFamily,
                    fontWeight = FontWeight.Normal,
                    fontSize = 17.sp,
                    lineHeight = 22.sp,
                )
                Text(
                    text = title,
                    style = rowTextStyle,
                    color = if (titleColor != Color.Unspecified)
                        titleColor
                    else
                        MaterialTheme.colorScheme.onSurface,
                )
                if (subtitle != null) {
                    Text(
                        text = subtitle,
                        style = MaterialTheme.typography.bodySmall,
                        color = textSecondary,
                    )
                }
            }

            if (trailing != null) {
                Box(contentAlignment = Alignment.CenterEnd) { trailing() }
                // The gap is added only when a trailing slot and a chevron both show.
                if (effectiveShowChevron) Spacer(Modifier.width(6.dp))
            }
            if (effectiveShowChevron) {
                Icon(
                    IOSIcons.ChevronRight,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = textTertiary,
                )
            }
        }
    }
}
