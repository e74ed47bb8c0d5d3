package com.example.pullit.service

import com.example.pullit.data.model.Step
import java.util.Locale

/**
 * Deterministic text-overlap matcher: binds each OCR text block to the recipe
 * steps that share a token set above a small Jaccard threshold.
 */
object StepImageMatcher {

    /** Minimum Jaccard similarity for a (step, block) pair to bind. */
    const val DEFAULT_THRESHOLD: Double = 0.20

    /**
     * Bind OCR text blocks to extracted steps. Returns a new list with
     * `Step.imageUrls` updated. Steps with no qualifying block remain unchanged.
     */
    fun match(
        steps: List<Step>,
        blocks: List<OcrTextBlock>,
        threshold: Double = DEFAULT_THRESHOLD,
    ): List<Step> {
        if (steps.isEmpty() || blocks.isEmpty()) return steps
        // Each block is tokenized once and reused for every step.
        val blockTokens = blocks.map { tokenize(it.text) }
        return steps.map { step ->
            val stepTokens = tokenize(step.instruction)
            if (stepTokens.isEmpty()) return@map step
            var bestIdx = -1
            var bestScore = 0.0
            blockTokens.forEachIndexed { idx, blockSet ->
                val score = jaccardOnSets(stepTokens, blockSet)
                // Strict comparison means ties keep the earliest block, and a zero score never
                // selects one.
                if (score > bestScore) {
                    bestScore = score
                    bestIdx = idx
                }
            }
            if (bestIdx < 0 || bestScore < threshold) return@map step
            val url = blocks[bestIdx].imageUrl ?: return@map step
            // Skipping a URL already present keeps repeated matching from adding it twice.
            if (url in step.imageUrls) return@map step
            step.copy(imageUrls = step.imageUrls + url)
        }
    }

    internal fun jaccard(a: String, b: String): Double =
        jaccardOnSets(tokenize(a), tokenize(b))

    private fun jaccardOnSets(a: Set<String>, b: Set<String>): Double {
        if (a.isEmpty() && b.isEmpty()) return 0.0
        val intersection = a.count { it in b }
        // Example: {add, salt} vs {salt, water, boil} gives 1 / 4 = 0.25, which binds at the
        // default 0.20.
        val union = a.size + b.size - intersection
        if (union == 0) return 0.0
        return intersection.toDouble() / union
    }

    /**
     * Lowercase, strip punctuation/whitespace, drop single-character tokens.
     */
    internal fun tokenize(text: String): Set<String> {
        if (text.isBlank()) return emptySet()
        val cleaned = text.lowercase(Locale.ROOT)
        // Leading punctuation yields an empty first token, which the length filter drops.
        return cleaned
            .split(Regex("[\\s\\p{Punct}]+"))
            .filter { it.length >= 2 }
            .toSet()
    }
}
