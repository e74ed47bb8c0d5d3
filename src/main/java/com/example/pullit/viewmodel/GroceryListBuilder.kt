/*
 * Turns a meal plan into a grocery list. For each plan item, the recipe's ingredient list is
 * decoded from JSON, and each amount is scaled by planned servings over recipe servings.
 * Ingredients with the same trimmed, lowercase name are merged into one entry that keeps the first
 * spelling seen and lists each contributing recipe title once. The number pattern, parser and
 * formatter at the end are shared with GroceryIngredientAmount.
 */
package com.example.pullit.viewmodel

import com.example.pullit.data.model.Ingredient
import com.example.pullit.data.model.MealPlanItem
import com.example.pullit.data.model.Recipe
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Scales recipe ingredients to the meal plan's serving count and merges quantities by normalized name.
 */
object GroceryListBuilder {

    /**
     * Accumulator entry: amount is rewritten on each later match, and fromRecipes grows as new
     * titles appear.
     */
    private data class MutableGroceryIngredient(
        val displayName: String,
        var amount: String,
        val fromRecipes: MutableList<String>
    )

    fun buildMergedIngredients(
        mealPlanItems: List<MealPlanItem>,
        recipes: List<Recipe>,
        json: Json
    ): List<BuiltGroceryIngredient> {
        /**
         * If two recipes share an id, associateBy keeps the last one.
         */
        val recipesById = recipes.associateBy { it.id }
        /**
         * Insertion order keeps the result in the order ingredient names are first met.
         */
        val merged = linkedMapOf<String, MutableGroceryIngredient>()

        for (mealItem in mealPlanItems) {
            // Items with no recipe id, or with an id that matches no given recipe, are skipped.
            val recipe = recipesById[mealItem.recipeId ?: continue] ?: continue
            val ingredients = recipe.ingredientsJson?.let {
                // Missing or malformed ingredient JSON counts as no ingredients instead of failing
                // the whole list.
                runCatching {
                    json.decodeFromString(ListSerializer(Ingredient.serializer()), it)
                }.getOrNull()
            } ?: emptyList()

            // A 4-serving recipe planned for 6 gives a ratio of 1.5; zero or negative recipe
            // servings leave amounts unscaled.
            val servingRatio = if (recipe.servings > 0) {
                mealItem.servings.toDouble() / recipe.servings.toDouble()
            } else {
                1.0
            }

            for (ingredient in ingredients) {
                // " Salt" and "salt" share a key and merge; blank names are dropped.
                val key = ingredient.name.trim().lowercase()
                if (key.isBlank()) continue

                val scaledAmount = scaleAmount(ingredient.amount, servingRatio)
                val existing = merged[key]
                if (existing == null) {
                    merged[key] = MutableGroceryIngredient(
                        displayName = ingredient.name.trim(),
                        amount = scaledAmount,
                        fromRecipes = mutableListOf(recipe.title)
                    )
                } else {
                    existing.amount = GroceryIngredientAmount.merge(existing.amount, scaledAmount)
                    // A recipe planned twice adds its amount twice but is listed only once.
                    if (recipe.title !in existing.fromRecipes) {
                        existing.fromRecipes.add(recipe.title)
                    }
                }
            }
        }

        return merged.values.map {
            BuiltGroceryIngredient(
                displayName = it.displayName,
                amount = it.amount,
                fromRecipes = it.fromRecipes.toList()
            )
        }
    }

    private fun scaleAmount(amount: String, ratio: Double): String {
        // At a ratio of exactly 1.0 the text comes back untouched, even when it is not trimmed.
        if (ratio == 1.0 || amount.isBlank()) return amount
        // Only a leading number is scaled; "2 eggs" at ratio 1.5 becomes "3 eggs" and "1 1/2 cups"
        // at ratio 2 "3 cups", and other text is returned unchanged.
        val match = Regex("""^($GROCERY_NUMBER)(.*)""").find(amount.trim()) ?: return amount
        val numericValue = parseGroceryNumber(match.groupValues[1]) ?: return amount
        val suffix = match.groupValues[2]
        // The suffix keeps the space after the number, so "2 eggs" keeps its spacing after
        // scaling.
        return "${formatGroceryNumber(numericValue * ratio)}$suffix"
    }
}

internal fun formatGroceryNumber(value: Double): String {
    // Rounds half up to three decimals and drops trailing zeros, so 2.50 prints as "2.5", 0.3333
    // as "0.333", and 100.0 as "100" without exponent notation.
    return BigDecimal.valueOf(value)
        .setScale(3, RoundingMode.HALF_UP)
        .stripTrailingZeros()
        .toPlainString()
}

/** A leading amount: a whole or decimal number, a fraction such as "1/2", or a mixed number such as "1 1/2". */
internal const val GROCERY_NUMBER = """\d+(?:\.\d+)?(?:\s+\d+/\d+|/\d+)?"""

/** The value of a [GROCERY_NUMBER] match; null for a zero denominator. */
internal fun parseGroceryNumber(text: String): Double? {
    // A mixed number splits into a whole part and a last part, and a slash makes the last part a
    // fraction: "1 1/2" gives 1 + 0.5 = 1.5, "3/4" gives 0.75 and "2.5" gives 2.5.
    val parts = text.trim().split(Regex("""\s+"""))
    val last = parts.last().split('/')
    val lastValue = if (last.size == 2) {
        val denominator = last[1].toDouble()
        if (denominator == 0.0) return null
        last[0].toDouble() / denominator
    } else {
        last[0].toDouble()
    }
    return if (parts.size == 2) parts[0].toDouble() + lastValue else lastValue
}
