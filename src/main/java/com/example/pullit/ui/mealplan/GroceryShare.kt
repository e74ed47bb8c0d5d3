/*
 * Renders a shared grocery list as one padded column: title and subtitle, then each section's
 * heading with bulleted item lines. The optional bought section always comes after the regular
 * sections.
 */
package com.example.pullit.ui.mealplan

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun GroceryShareCardView(
    data: GroceryShareData,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(text = data.title, style = MaterialTheme.typography.headlineSmall)
        Spacer(modifier = Modifier.height(4.dp))
        Text(text = data.subtitle, style = MaterialTheme.typography.bodySmall)
        Spacer(modifier = Modifier.height(16.dp))

        // listOfNotNull drops a null bought section, so no empty heading is drawn for it, while a
        // non-null one is added after all other sections.
        val displaySections = data.sections + listOfNotNull(data.boughtSection)
        displaySections.forEach { section ->
            Text(text = section.title, style = MaterialTheme.typography.titleMedium)
            section.items.forEach { item ->
                val amount = if (item.amount.isBlank()) "" else "  ${item.amount}"
                Text(text = "\u2022 ${item.name}$amount")
                // The recipes line is drawn only for items that have source recipes.
                if (item.sourceRecipes.isNotEmpty()) {
                    // Names follow a full-width colon and are joined with the ideographic comma.
                    Text(
                        text = "${data.sourceLabel}：${item.sourceRecipes.joinToString("、")}",
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            Spacer(modifier = Modifier.height(12.dp))
        }
    }
}
