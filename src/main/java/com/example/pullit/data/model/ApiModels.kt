package com.example.pullit.data.model

/**
 * Convert a backend step into a [Step]. A missing or non-positive `order`
 * falls back to [fallbackOrder]; a missing instruction becomes the empty
 * string and a blank image URL yields no images.
 */
fun BackendStep.toStep(fallbackOrder: Int): Step = Step(
    order = order?.takeIf { it > 0 } ?: fallbackOrder,
    instruction = instruction ?: "",
    imageUrls = listOfNotNull(imageUrl?.takeIf { it.isNotBlank() }),
    phase = phase,
)
