package com.example.pullit.data.model

/** Wire-format value of this phase. */
internal val StepPhase.wireValue: String
    get() = when (this) {
        StepPhase.PREPARATION -> "preparation"
        StepPhase.COOKING -> "cooking"
    }

/** User-facing section name for the given language. */
fun StepPhase.displayName(language: String): String = when (language) {
    "zh-Hant" -> if (this == StepPhase.PREPARATION) "準備" else "製作"
    else -> when {
        // "zh-Hant" is matched first, so other "zh" tags such as "zh-Hans" get Simplified labels.
        language.startsWith("zh") -> if (this == StepPhase.PREPARATION) "准备" else "制作"
        else -> if (this == StepPhase.PREPARATION) "Preparation" else "Making"
    }
}

/**
 * A recipe's steps are split into [StepPhase] sections only when they are
 * fully tagged, use both phases, and keep preparation before cooking.
 */
val List<Step>.hasOrderedPhaseSections: Boolean
    get() {
        val phases = mapNotNull { it.phase }
        // An untagged step (dropped by mapNotNull) or a single-phase list disables sections.
        if (phases.size != size || phases.toSet().size != 2) return false
        var reachedCooking = false
        for (phase in phases) {
            when (phase) {
                // A preparation step after any cooking step breaks the order, so PREP, COOK, PREP
                // fails.
                StepPhase.PREPARATION -> if (reachedCooking) return false
                StepPhase.COOKING -> reachedCooking = true
            }
        }
        return true
    }

/** Index of the first cooking step, or null if there is none. */
val List<Step>.firstCookingStepIndex: Int?
    get() = indexOfFirst { it.phase == StepPhase.COOKING }.takeIf { it >= 0 }

fun effectiveNutrition(
    nutrition: Nutrition?,
    ingredients: List<Ingredient>,
    servings: Int
): Nutrition? = nutrition ?: RecipeNutritionCalculator.nutrition(
    base = null,
    adjustedFor = ingredients,
    servings = servings
)

/** Complete nutrition first; legacy model calories only as a fallback. */
fun effectiveCaloriesText(
    nutrition: Nutrition?,
    ingredients: List<Ingredient>,
    servings: Int,
    legacyCalories: String?
): String? {
    val effective = effectiveNutrition(nutrition, ingredients, servings)
    if (effective != null) {
        // If nutrition exists but its calorie text is blank, this returns null without using
        // legacy calories.
        return effective.formattedCalories().takeIf { it.isNotBlank() }
    }
    return legacyCalories?.trim()?.takeIf { it.isNotBlank() }
}
