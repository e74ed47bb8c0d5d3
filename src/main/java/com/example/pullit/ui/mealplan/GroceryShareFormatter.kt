/*
 * Turns grocery items into share data, then turns that data into plain text. makeShareData groups
 * unchecked items by trimmed category, puts the fallback section first and the rest in name order,
 * and collects checked items into a separate bought section. plainText joins the title, the
 * subtitle and each section's block with blank lines between them. While items are converted, each
 * item's source recipe names are parsed from its JSON list by sourceRecipes.
 */
package com.example.pullit.ui.mealplan

import com.example.pullit.data.model.GroceryItem
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

object GroceryShareFormatter {
    private val json = Json { ignoreUnknownKeys = true }

    fun makeShareData(
        items: List<GroceryItem>,
        title: String,
        subtitle: String,
        otherLabel: String = "Other",
        boughtLabel: String = "Bought",
        sourceLabel: String = "From"
    ): GroceryShareData? {
        // An empty list gives null. A list with every item checked still gives data, with no
        // regular sections and only the bought section.
        if (items.isEmpty()) return null

        val unchecked = items.filter { !it.checked }
        val grouped = linkedMapOf<String, MutableList<GroceryItem>>()
        unchecked.forEach { item ->
            val key = item.category?.trim().orEmpty().ifEmpty { otherLabel }
            grouped.getOrPut(key) { mutableListOf() }.add(item)
        }

        // The "other" section comes first, the rest follow by name.
        val sections = grouped.entries
            .sortedWith(compareBy<Map.Entry<String, MutableList<GroceryItem>>> {
                if (it.key == otherLabel) 0 else 1
            }.thenBy { it.key })
            .map { entry ->
                GroceryShareSectionData(
                    title = entry.key,
                    items = entry.value.map { it.toShareItemData() }
                )
            }

        val checked = items.filter { it.checked }.map { it.toShareItemData() }
        val boughtSection = if (checked.isEmpty()) {
            null
        } else {
            GroceryShareSectionData(title = boughtLabel, items = checked)
        }

        return GroceryShareData(
            title = title,
            subtitle = subtitle,
            sourceLabel = sourceLabel,
            sections = sections,
            boughtSection = boughtSection
        )
    }

    fun plainText(data: GroceryShareData): String {
        val chunks = mutableListOf<String>()
        chunks += "${data.title}\n${data.subtitle}"
        data.sections.forEach { section ->
            chunks += section.toPlainTextBlock(data.sourceLabel)
        }
        data.boughtSection?.let { section ->
            chunks += section.toPlainTextBlock(data.sourceLabel)
        }
        return chunks.joinToString("\n\n")
    }

    fun sourceRecipes(item: GroceryItem): List<String> {
        val raw = item.fromRecipesJson ?: return emptyList()
        // Blank text and an empty JSON array skip parsing. Malformed JSON also gives an empty
        // list, through runCatching.
        if (raw.isBlank() || raw == "[]") return emptyList()
        val jsonList = runCatching { json.decodeFromString<List<String>>(raw) }.getOrNull() ?: return emptyList()
        return jsonList
            .mapNotNull { entry ->
                // Keep only the text inside the last pair of parentheses, if there is one.
                val start = entry.lastIndexOf('(')
                val end = entry.lastIndexOf(')')
                when {
                    // For example, "Salad (Caesar)" gives "Caesar" and "Soup" gives "Soup". "Stew
                    // ()" gives null and is dropped instead of falling back to the whole entry.
                    start >= 0 && end > start -> entry.substring(start + 1, end).trim().takeIf { it.isNotBlank() }
                    entry.isNotBlank() -> entry.trim()
                    else -> null
                }
            }
            .distinct()
    }

    private fun GroceryItem.toShareItemData(): GroceryShareItemData {
        return GroceryShareItemData(
            id = id,
            name = name,
            amount = amount,
            sourceRecipes = sourceRecipes(this)
        )
    }

    private fun GroceryShareSectionData.toPlainTextBlock(sourceLabel: String): String {
        val lines = mutableListOf(title)
        items.forEach { item ->
            val base = if (item.amount.isBlank()) "- ${item.name.trim()}" else "- ${item.name.trim()} ${item.amount.trim()}"
            lines += base
            if (item.sourceRecipes.isNotEmpty()) {
                // The source line is indented two spaces under its item and uses full-width
                // separators.
                lines += "  $sourceLabel：${item.sourceRecipes.joinToString("、")}"
            }
        }
        return lines.joinToString("\n")
    }
}
