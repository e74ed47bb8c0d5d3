package com.example.pullit.ui.mealplan

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.pullit.ui.theme.primary
import com.example.pullit.ui.theme.textSecondary
import java.util.Calendar
import java.util.Locale

/**
 * Shared singleton instances of the `@Composable` lambdas used by [WeeklyGridScreen].
 */
public object `ComposableSingletons$WeeklyGridScreenKt` {

    /** Chevron-left icon tinted with the primary color. */
    internal val `lambda$217708141`: @Composable () -> Unit = @Composable {
        // A null contentDescription makes accessibility services treat this icon as decorative.
        Icon(
            imageVector = Icons.Filled.ChevronLeft,
            contentDescription = null,
            tint = primary
        )
    }

    /** Chevron-right icon tinted with the primary color. */
    internal val `lambda$_526927516`: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Filled.ChevronRight,
            contentDescription = null,
            tint = primary
        )
    }

    /** Remove icon for decreasing the servings. */
    internal val `lambda$2042540915`: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Filled.Remove,
            contentDescription = "Decrease servings"
        )
    }

    /** Add icon for increasing the servings. */
    internal val `lambda$_52691158`: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Filled.Add,
            contentDescription = "Increase servings"
        )
    }

    /**
     * Day-of-week header cell; columns 0 and 6 (the weekend) use the primary color.
     */
    internal val `lambda$_1665086394`: @Composable LazyGridItemScope.(Int) -> Unit = @Composable { index ->
        val calendar = Calendar.getInstance()
        // Calendar numbers DAY_OF_WEEK from 1 (SUNDAY) to 7 (SATURDAY), so adding 1 maps index
        // 0..6 to Sunday..Saturday whatever the locale's first weekday is; for example, index 3
        // gives Wednesday.
        calendar.set(Calendar.DAY_OF_WEEK, index + 1)
        // getDisplayName can return null when it has no name for this style and locale, so the
        // header then shows empty text instead of failing.
        val dayName = calendar.getDisplayName(
            Calendar.DAY_OF_WEEK,
            Calendar.SHORT,
            Locale.getDefault()
        ) ?: ""
        // Under the mapping above, indices 0 and 6 are Sunday and Saturday, so changing that
        // offset would also move which columns are highlighted.
        val headerColor = when (index) {
            0, 6 -> primary
            else -> textSecondary
        }
        Text(
            text = dayName,
            modifier = Modifier
                .fillMaxWidth()
                .height(22.dp),
            color = headerColor,
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center
        )
    }
}
