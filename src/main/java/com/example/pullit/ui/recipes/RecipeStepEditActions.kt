/*
 * Recipe step list edits; each returns a new list renumbered so order runs 1..n, keeping numbering
 * consistent after any change.
 */
package com.example.pullit.ui.recipes

import com.example.pullit.data.model.Step

fun moveRecipeStep(steps: List<Step>, fromIndex: Int, toIndex: Int): List<Step> {
    // Invalid or same-index moves only renumber, never throw.
    if (fromIndex !in steps.indices || toIndex !in steps.indices || fromIndex == toIndex) {
        return steps.renumberRecipeSteps()
    }
    // Remove then insert: moving 0 to 2 in [A,B,C] gives [B,C,A].
    return steps.toMutableList()
        .apply { add(toIndex, removeAt(fromIndex)) }
        .renumberRecipeSteps()
}

fun removeRecipeStep(steps: List<Step>, index: Int): List<Step> {
    if (index !in steps.indices) return steps.renumberRecipeSteps()
    return steps.toMutableList()
        .apply { removeAt(index) }
        .renumberRecipeSteps()
}

fun appendBlankRecipeStep(steps: List<Step>): List<Step> {
    // The new step takes the last step's phase, or null when the list is empty.
    val numbered = steps.renumberRecipeSteps()
    return numbered + Step(
        order = steps.size + 1,
        instruction = "",
        phase = steps.lastOrNull()?.phase,
    )
}

fun saveableRecipeSteps(steps: List<Step>): List<Step> {
    return steps.filter { it.instruction.isNotBlank() }.renumberRecipeSteps()
}

private fun List<Step>.renumberRecipeSteps(): List<Step> =
    mapIndexed { index, step -> step.copy(order = index + 1) }
