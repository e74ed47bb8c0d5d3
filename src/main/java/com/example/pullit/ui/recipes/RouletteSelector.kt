/*
 * Draws one distinct recipe for each slot that the groups ask for, where every recipe must carry
 * its slot's label. It does this by expanding the groups into slots and solving a bipartite
 * matching between slots and recipes. draw returns null whenever not all slots can be filled, and
 * matches does the label test.
 */
package com.example.pullit.ui.recipes

import com.example.pullit.data.model.Recipe
import com.example.pullit.data.model.RecipeLabels
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

object RouletteSelector {
    private val json = Json { ignoreUnknownKeys = true }

    fun draw(
        recipes: List<Recipe>,
        groups: List<RouletteDrawGroup>,
        shuffled: (List<Int>) -> List<Int> = { indices -> indices.shuffled() },
    ): List<RouletteDrawSelection>? {
        data class Slot(val group: RouletteDrawGroup)

        // Negative counts yield no slots; counts 2 and 1 give three slots.
        val slots = groups.flatMap { group -> List(group.count.coerceAtLeast(0)) { Slot(group) } }
        // Distinct recipes are needed, so more slots than recipes cannot succeed.
        if (slots.isEmpty() || slots.size > recipes.size) return null
        val candidates = slots.map { slot ->
            recipes.indices.filter { index -> matches(recipes[index], slot.group.label) }
        }
        if (candidates.any(List<Int>::isEmpty)) return null
        // The stable sort puts slots with the fewest candidates first, while the earlier shuffle
        // keeps tied slots in random order.
        val slotOrder = shuffled(slots.indices.toList()).sortedBy { index -> candidates[index].size }
        val matchedRecipes = mutableMapOf<Int, Int>()

        // Augmenting-path search: a recipe already taken may move to another slot it fits.
        fun assign(slotIndex: Int, seen: MutableSet<Int>): Boolean {
            for (recipeIndex in shuffled(candidates[slotIndex])) {
                // The seen set stops a recipe from being retried within one search, so the
                // recursion ends.
                if (!seen.add(recipeIndex)) continue
                val previous = matchedRecipes[recipeIndex]
                // A recipe that is already taken is only claimed if its previous slot can be
                // re-seated elsewhere.
                if (previous == null || assign(previous, seen)) {
                    matchedRecipes[recipeIndex] = slotIndex
                    return true
                }
            }
            return false
        }

        if (!slotOrder.all { index -> assign(index, mutableSetOf()) }) return null
        // This inverts the recipe-to-slot map, so the output keeps the original slot order.
        val selectedSlots = matchedRecipes.entries.associate { (recipeIndex, slotIndex) -> slotIndex to recipeIndex }
        return slots.indices.mapNotNull { slotIndex ->
            selectedSlots[slotIndex]?.let { recipeIndex ->
                RouletteDrawSelection(slots[slotIndex].group.id, recipes[recipeIndex])
            }
        }
    }

    fun matches(recipe: Recipe, label: String?): Boolean {
        if (label == null) return true
        val normalized = label.normalize()
        // Missing or unparsable label JSON counts as no match.
        return recipe.labelsJson
            ?.let { raw -> runCatching { json.decodeFromString<RecipeLabels>(raw) }.getOrNull() }
            ?.getAllValues()
            ?.any { candidate -> candidate.normalize() == normalized }
            ?: false
    }

    private fun String.normalize(): String = trim().lowercase()
}
