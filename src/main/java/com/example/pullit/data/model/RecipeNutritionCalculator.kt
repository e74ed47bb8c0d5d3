/*
 * Recomputes recipe calories after a user edits ingredient amounts. Edited and original ingredient
 * lists are paired by index. An amount parser splits strings like "1/2 个" into a number and a
 * unit. A ratio is taken only when both units compare equal and the names match after trimming and
 * lowercasing. ingredients() rescales each edited ingredient's kcal from its original. nutrition()
 * then either sums per-ingredient kcal per serving or, when some amounts lack kcal, shifts the
 * base calories by the per-serving change of each edited amount.
 */
package com.example.pullit.data.model

import java.util.Locale
import kotlin.math.max

object RecipeNutritionCalculator {
    /**
     * Pairs edited ingredients with originals by position, and edited entries beyond the end of
     * adjustedFrom pass through unchanged. Example: original "200g" at 400 kcal, edited to "300g"
     * with the same name, gives 600 kcal.
     */
    fun ingredients(edited: List<Ingredient>, adjustedFrom: List<Ingredient>): List<Ingredient> {
        return edited.mapIndexed { index, ingredient ->
            adjustedFrom.getOrNull(index)
                ?.let { adjustedIngredient(ingredient, it) }
                ?: ingredient
        }
    }

    fun nutrition(
        base: Nutrition?,
        adjustedFor: List<Ingredient>,
        servings: Int
    ): Nutrition? {
        val calories = perServingCalories(adjustedFor, servings)
        // Keeps the base's other fields and only overwrites calories. A null base yields a
        // Nutrition that carries calories alone.
        return when {
            base == null && calories == null -> null
            base == null -> Nutrition(calories = calories.toCalorieString())
            calories == null -> base
            else -> base.copy(calories = calories.toCalorieString())
        }
    }

    fun nutrition(
        base: Nutrition?,
        adjustedFor: List<Ingredient>,
        adjustedFrom: List<Ingredient>,
        servings: Int
    ): Nutrition? {
        val exact = nutrition(base, adjustedFor, servings)
        // Exact summing is used only when every named ingredient with a parseable amount carries
        // kcal, since a missing value would make the sum undercount.
        if (exact != null && canUseExactIngredientCalories(adjustedFor)) return exact
        if (base == null) return exact

        // Falls back to shifting the base calories by each ingredient's change in amount.
        val adjusted = caloriesByApplyingIngredientDeltas(base, adjustedFor, adjustedFrom, servings)
        return if (adjusted != null) {
            base.copy(calories = adjusted.toCalorieString())
        } else {
            nutrition(base, adjustedFor, servings)
        }
    }

    private fun adjustedIngredient(edited: Ingredient, original: Ingredient): Ingredient {
        // Each early return keeps the edited ingredient as it is, including any kcal it already
        // has.
        val originalKcal = original.kcal ?: return edited
        val ratio = amountRatio(original.amount, edited.amount, edited.name) ?: return edited
        if (normalizedName(edited.name) != normalizedName(original.name)) return edited
        return edited.copy(kcal = originalKcal * ratio)
    }

    private fun canUseExactIngredientCalories(ingredients: List<Ingredient>): Boolean {
        return ingredients
            .filter { it.name.trim().isNotEmpty() }
            .let { meaningful ->
                meaningful.isNotEmpty() &&
                    meaningful.none { it.kcal == null && ParsedAmount.parse(it.amount) != null }
            }
    }

    // Scales the base per-serving calories by the calorie change of each ingredient whose amount was edited.
    private fun caloriesByApplyingIngredientDeltas(
        base: Nutrition,
        edited: List<Ingredient>,
        original: List<Ingredient>,
        servings: Int
    ): Double? {
        val baseCalories = Nutrition.parseNumericValue(base.calories)
        // Without a positive base value there is nothing to scale, so null makes the caller fall
        // back.
        if (servings <= 0 || baseCalories <= 0.0) return null

        var totalDelta = 0.0
        var hasDelta = false
        edited.forEachIndexed { index, ingredient ->
            val originalIngredient = original.getOrNull(index) ?: return@forEachIndexed
            val ratio = amountRatio(
                original = originalIngredient.amount,
                edited = ingredient.amount,
                ingredientName = ingredient.name
            ) ?: return@forEachIndexed
            if (normalizedName(ingredient.name) != normalizedName(originalIngredient.name)) return@forEachIndexed
            if (ratio == 1.0) return@forEachIndexed

            val originalKcal = originalIngredient.kcal
            if (originalKcal != null) {
                // Example: 400 kcal at 200g edited to 300g gives ratio 1.5 and a delta of +200.
                // With 2 servings, the base rises by 100.
                totalDelta += originalKcal * (ratio - 1.0)
                hasDelta = true
            } else {
                // Without a stored kcal, only names found in the lookup tables below can be
                // estimated, and any other ingredient adds no delta.
                val estimatedOriginalKcal = originalIngredient.estimatedKcal() ?: return@forEachIndexed
                totalDelta += estimatedOriginalKcal * (ratio - 1.0)
                hasDelta = true
            }
        }

        if (!hasDelta) return null
        // Clamped at zero so large reductions never produce negative calories. The result is
        // rounded to a whole number.
        return max(0.0, Math.round(baseCalories + (totalDelta / servings)).toDouble())
    }

    private fun Ingredient.estimatedKcal(): Double? {
        val parsed = ParsedAmount.parse(amount) ?: return null
        val unit = comparableUnit(parsed.normalizedUnit, name)
        // Count units use a per-piece figure, while every other unit must first convert to grams.
        if (unit.isCountUnit()) {
            val kcalPerCount = estimatedKcalPerCount(name) ?: return null
            return parsed.value * kcalPerCount
        }

        val grams = gramsForMassAmount(parsed.value, unit) ?: return null
        val kcalPerGram = estimatedKcalPerGram(name) ?: return null
        return grams * kcalPerGram
    }

    /**
     * Matches substrings of the normalized name from top to bottom, so the first matching branch
     * wins.
     */
    private fun estimatedKcalPerCount(ingredientName: String): Double? {
        val name = normalizedName(ingredientName)
        return when {
            name.contains("鸡大腿") || name.contains("雞大腿") -> 300.0
            name.contains("鸡腿") || name.contains("雞腿") -> 300.0
            name.contains("鸡蛋") || name.contains("雞蛋") || name == "蛋" -> 72.0
            else -> null
        }
    }

    private fun estimatedKcalPerGram(ingredientName: String): Double? {
        val name = normalizedName(ingredientName)
        return when {
            name.contains("豆皮") || name.contains("豆腐皮") -> 2.0
            name.contains("千张") || name.contains("千張") -> 2.0
            name.contains("腐竹") -> 2.0
            name.contains("鸡肉") || name.contains("雞肉") -> 1.65
            name.contains("鸡胸") || name.contains("雞胸") -> 1.65
            else -> null
        }
    }

    /**
     * Converts to grams, so 1.5 斤 gives 750 g. Unknown units return null, and then no estimate is
     * made.
     */
    private fun gramsForMassAmount(value: Double, unit: String): Double? = when (unit) {
        "g", "克", "公克", "gram", "grams" -> value
        "kg", "公斤", "千克", "kilogram", "kilograms" -> value * 1000.0
        "斤" -> value * 500.0
        "两", "兩" -> value * 50.0
        else -> null
    }

    private fun perServingCalories(ingredients: List<Ingredient>, servings: Int): Double? {
        if (servings <= 0) return null

        // Ingredients without kcal are skipped, and a total of zero or less is treated as unknown.
        val totalCalories = ingredients.mapNotNull { it.kcal }.sum()
        return if (totalCalories <= 0.0) {
            null
        } else {
            Math.round(totalCalories / servings).toDouble()
        }
    }

    private fun amountRatio(
        original: String,
        edited: String,
        ingredientName: String
    ): Double? {
        val originalAmount = ParsedAmount.parse(original) ?: return null
        val editedAmount = ParsedAmount.parse(edited) ?: return null
        // A zero original amount would divide by zero, so it gives no ratio.
        if (originalAmount.value <= 0.0) return null
        val originalUnit = comparableUnit(originalAmount.normalizedUnit, ingredientName)
        val editedUnit = comparableUnit(editedAmount.normalizedUnit, ingredientName)
        // Units are never converted, so an edit from g to kg yields no ratio.
        if (originalUnit != editedUnit) return null
        return editedAmount.value / originalAmount.value
    }

    private fun normalizedName(value: String): String = value.trim().lowercase()

    private fun comparableUnit(unit: String, ingredientName: String): String {
        // Removes the ingredient name from the unit text, so "2个X" for an ingredient named X
        // leaves "个". That unit is then folded into the shared count marker.
        val stripped = unit
            .lowercase()
            .replace(normalizedName(ingredientName), "")
            .replace(" ", "")
            .trim()
        return if (stripped.isCountUnit()) "#count" else stripped
    }

    private fun String.isCountUnit(): Boolean = this == "#count" || this in chineseCountUnits

    private fun Double?.toCalorieString(): String {
        val value = this ?: return ""
        // Whole values print without decimals, so 350.0 becomes "350". Other values get one
        // decimal in the US locale, which always uses a dot as the separator.
        return if (value == value.toLong().toDouble()) {
            value.toLong().toString()
        } else {
            String.format(Locale.US, "%.1f", value)
        }
    }

    private val chineseCountUnits = setOf(
        "个", "個", "只", "隻", "颗", "顆", "枚", "块", "塊", "条", "條", "根",
        "片", "粒", "瓣", "朵", "份", "段", "头", "頭"
    )

    private data class ParsedAmount(
        val value: Double,
        val normalizedUnit: String
    ) {
        companion object {
            /**
             * A bare number such as "3" yields an empty unit, which still compares equal to the
             * unit of another bare number.
             */
            fun parse(amount: String): ParsedAmount? {
                val value = parseValue(amount) ?: return null
                val unit = parseUnit(amount) ?: return null
                return ParsedAmount(value = value, normalizedUnit = unit.trim().lowercase())
            }

            /**
             * Accepts an integer, a decimal or a simple fraction at the very start, followed by
             * any unit text. Text before the number, as in "about 2", prevents a match.
             */
            private val amountRegex = Regex("^(\\d+(?:\\.\\d+)?(?:/\\d+)?)\\s*(.*)$")

            private fun match(amount: String) = amountRegex.find(amount.trim())

            private fun parseValue(amount: String): Double? {
                val valueText = match(amount)?.groupValues?.getOrNull(1) ?: return null
                return if (valueText.contains("/")) {
                    val parts = valueText.split("/")
                    val numerator = parts.getOrNull(0)?.toDoubleOrNull() ?: return null
                    val denominator = parts.getOrNull(1)?.toDoubleOrNull() ?: return null
                    // "1/2" yields 0.5, while "1/0" yields null.
                    if (denominator == 0.0) null else numerator / denominator
                } else {
                    valueText.toDoubleOrNull()
                }
            }

            private fun parseUnit(amount: String): String? {
                return match(amount)?.groupValues?.getOrNull(2)
            }
        }
    }
}
