/*
 * Finds where ingredient names occur inside a recipe instruction so they can be highlighted. Each
 * name is split on list separators and each piece is normalized (accents, bracketed notes,
 * quantities and one preparation suffix removed), then mapped to a canonical English name through
 * the alias table or by singularizing. Each piece is then expanded with every alias key of two or
 * more characters that shares that canonical name. All resulting terms are searched
 * case-insensitively in the instruction, with Latin terms held to word boundaries, and overlapping
 * hits are resolved in favor of earlier, then longer, matches.
 */
package com.example.pullit.util

import java.text.Normalizer

object IngredientStepMatcher {
    /**
     * Several Chinese spellings map to the same canonical value, which is what lets one ingredient
     * name highlight its other spellings; single-character keys such as "蛋" still resolve in
     * normalize but are never added as highlight terms.
     */
    private val aliases = mapOf(
        "番茄" to "tomato",
        "蕃茄" to "tomato",
        "西红柿" to "tomato",
        "西紅柿" to "tomato",
        "雞蛋" to "egg",
        "鸡蛋" to "egg",
        "蛋" to "egg",
        "土豆" to "potato",
        "馬鈴薯" to "potato",
        "马铃薯" to "potato",
        "洋芋" to "potato",
        "雞肉" to "chicken",
        "鸡肉" to "chicken",
        "雞胸肉" to "chicken breast",
        "鸡胸肉" to "chicken breast",
        "雞胸" to "chicken breast",
        "鸡胸" to "chicken breast",
        "豬肉" to "pork",
        "猪肉" to "pork",
        "牛肉" to "beef",
        "蝦" to "shrimp",
        "虾" to "shrimp",
        "魚" to "fish",
        "鱼" to "fish",
        "洋蔥" to "onion",
        "洋葱" to "onion",
        "青蔥" to "green onion",
        "青葱" to "green onion",
        "香蔥" to "green onion",
        "香葱" to "green onion",
        "蔥" to "green onion",
        "葱" to "green onion",
        "大蒜" to "garlic",
        "蒜" to "garlic",
        "生薑" to "ginger",
        "生姜" to "ginger",
        "薑" to "ginger",
        "姜" to "ginger",
        "香菜" to "cilantro",
        "芫荽" to "cilantro",
        "胡蘿蔔" to "carrot",
        "胡萝卜" to "carrot",
        "紅蘿蔔" to "carrot",
        "红萝卜" to "carrot",
        "茄子" to "eggplant",
        "西葫蘆" to "zucchini",
        "西葫芦" to "zucchini",
        "西蘭花" to "broccoli",
        "西兰花" to "broccoli",
        "青花菜" to "broccoli",
        "花椰菜" to "cauliflower",
        "菜花" to "cauliflower",
        "玉米" to "corn",
        "生菜" to "lettuce",
        "米飯" to "rice",
        "米饭" to "rice",
        "白飯" to "rice",
        "白饭" to "rice",
        "麵條" to "noodle",
        "面条" to "noodle",
        "鹽" to "salt",
        "盐" to "salt",
        "食鹽" to "salt",
        "食盐" to "salt",
        "油" to "oil",
        "食用油" to "oil",
        "植物油" to "vegetable oil",
        "橄欖油" to "olive oil",
        "橄榄油" to "olive oil",
        "芝麻油" to "sesame oil",
        "香油" to "sesame oil",
        "水" to "water",
        "白糖" to "sugar",
        "糖" to "sugar",
        "胡椒" to "pepper",
        "胡椒粉" to "pepper",
        "黑胡椒" to "black pepper",
        "醬油" to "soy sauce",
        "酱油" to "soy sauce",
        "生抽" to "soy sauce",
        "老抽" to "soy sauce",
        "醋" to "vinegar",
        "米醋" to "rice vinegar",
        "料酒" to "cooking wine"
    )

    /**
     * Checked in list order and only the first suffix that matches is stripped, so longer forms
     * like "切成小块" must stay ahead of their shorter tails.
     */
    private val preparationSuffixes = listOf(
        "切成小块", "切成小塊", "切小块", "切小塊", "切片", "切块", "切塊", "切丁", "切丝", "切絲",
        "切碎", "剁碎", "去皮", "去籽", "适量", "適量", "少许", "少許", "备用", "備用",
        "diced", "sliced", "chopped", "minced", "peeled", "to taste"
    )

    /**
     * For example, "鸡胸肉" in "放入鸡胸肉" yields candidates 2..5 and 2..4 (from the alias "鸡胸"); the
     * longer one sorts first and is kept. Because candidates arrive in start order, the returned
     * ranges are sorted by start.
     */
    fun matchedRanges(instruction: String, ingredientNames: List<String>): List<IngredientTextRange> {
        // Earlier matches win, then longer ones; any match overlapping an accepted one is dropped.
        return ingredientNames
            .flatMap(::highlightTerms)
            .flatMap { term -> findOccurrences(instruction, term).map { range -> Candidate(range, range.endExclusive - range.start) } }
            .sortedWith(compareBy<Candidate> { it.range.start }.thenByDescending { it.length })
            .fold(mutableListOf<IngredientTextRange>()) { accepted, candidate ->
                val overlaps = accepted.any { candidate.range.start < it.endExclusive && candidate.range.endExclusive > it.start }
                if (!overlaps) accepted += candidate.range
                accepted
            }
    }

    /**
     * The slices come from the instruction itself, so they keep its casing rather than the
     * ingredient's.
     */
    fun matchedSubstrings(instruction: String, ingredientNames: List<String>): List<String> {
        return matchedRanges(instruction, ingredientNames).map { instruction.substring(it.start, it.endExclusive) }
    }

    private fun highlightTerms(ingredientName: String): List<String> {
        val trimmed = ingredientName.trim()
        if (trimmed.isEmpty()) return emptyList()
        // The whole name comes first, then its pieces, so "盐、胡椒" yields "盐、胡椒", "盐" and "胡椒".
        val parts = listOf(trimmed) + trimmed
            .split(Regex("""[,，、;；/／]+"""))
        return parts
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .flatMap { part ->
                val normalized = normalize(part) ?: return@flatMap emptyList()
                // The raw piece keeps any quantity, so "2个番茄" only matches verbatim, while its
                // alias keys "番茄", "蕃茄", "西红柿" and "西紅柿" supply the bare forms.
                listOf(part) + aliases.entries
                    .filter { it.value == normalized && it.key.length >= 2 }
                    .map { it.key }
            }
            .distinctBy { it.lowercase() }
    }

    private fun normalize(value: String): String? {
        // NFKD decomposition followed by removal of combining marks strips accents and folds
        // full-width forms before lowercasing.
        var text = Normalizer.normalize(value, Normalizer.Form.NFKD)
            .replace("\\p{M}+".toRegex(), "")
            .lowercase()
            .trim()
        if (text.isBlank()) return null
        text = text.replace("""\([^)]*\)|（[^）]*）|\[[^]]*]|【[^】]*】""".toRegex(), " ")
        // The unit is optional, so bare numbers are removed too.
        text = text.replace(
            """\d+(?:\.\d+)?\s*(?:kg|g|mg|ml|l|oz|lb|lbs|cups?|tbsp|tsp|克|千克|公斤|毫升|升|个|個|颗|顆|只|片|块|塊|勺|匙|杯)?""".toRegex(RegexOption.IGNORE_CASE),
            " "
        ).trim()
        val suffix = preparationSuffixes.firstOrNull { text.endsWith(it) }
        if (suffix != null) text = text.dropLast(suffix.length).trim()
        text = text.replace("""[,，、;；:/\\-]+""".toRegex(), " ")
            .split(Regex("""\s+"""))
            .filter { it.isNotBlank() }
            .joinToString(" ")
        if (text.isBlank()) return null
        // The whole cleaned phrase is looked up first, and singularizing happens only on a miss.
        return aliases[text] ?: singularizedPhrase(text)
    }

    /**
     * Works word by word: "cherry tomatoes" becomes "cherry tomato" and "berries" becomes "berry",
     * while "glass" and three-letter words stay unchanged.
     */
    private fun singularizedPhrase(value: String): String {
        return value.split(' ').joinToString(" ") { word ->
            when {
                word == "tomatoes" -> "tomato"
                word == "potatoes" -> "potato"
                word == "chilies" || word == "chillies" -> "chili"
                word == "leaves" -> "leaf"
                word.length > 3 && word.endsWith("ies") -> word.dropLast(3) + "y"
                word.length > 3 && word.endsWith("s") && !word.endsWith("ss") -> word.dropLast(1)
                else -> word
            }
        }
    }

    private fun findOccurrences(instruction: String, term: String): List<IngredientTextRange> {
        val ranges = mutableListOf<IngredientTextRange>()
        var searchFrom = 0
        while (searchFrom < instruction.length) {
            val start = instruction.indexOf(term, searchFrom, ignoreCase = true)
            if (start < 0) break
            val endExclusive = start + term.length
            if (hasValidLatinBoundaries(instruction, term, start, endExclusive)) {
                ranges += IngredientTextRange(start, endExclusive)
            }
            // The search resumes after each hit, even a rejected one, so hits of the same term
            // never overlap; "egg" in "eggs and egg" rejects 0..3 and accepts 9..12.
            searchFrom = endExclusive
        }
        return ranges
    }

    private fun hasValidLatinBoundaries(
        instruction: String,
        term: String,
        start: Int,
        endExclusive: Int
    ): Boolean {
        // Only terms containing ASCII letters need word boundaries; Chinese terms can match
        // anywhere, since Chinese text has no spaces between words.
        val latin = term.any { it.code < 128 && it.isLetter() }
        if (!latin) return true
        val before = start > 0 && instruction[start - 1].isLetterOrDigit()
        val after = endExclusive < instruction.length && instruction[endExclusive].isLetterOrDigit()
        return !before && !after
    }

    /**
     * The length is kept so that candidates starting at the same index can be ordered longest
     * first.
     */
    private data class Candidate(
        val range: IngredientTextRange,
        val length: Int
    )
}
