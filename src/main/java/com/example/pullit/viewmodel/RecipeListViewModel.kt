/*
 * Builds the recipe library screen: it turns the stored recipes and cookbooks into the list the
 * user sees, and it writes favourites, deletes, cookbook membership, a saved custom order and
 * recipe file imports back to the database. Top-level functions do the pure work: parsing a search
 * into keywords or ingredients, collapsing duplicate imported or shared copies, finding official
 * recipes, sorting, and ranking recipes by the ingredients on hand. RecipeListViewModel holds each
 * user choice in its own MutableStateFlow and combines them with the database flows into
 * filteredRecipes, which is recomputed whenever any input changes. Every local write is marked
 * dirty and followed by a call to AppSyncScheduler, so changes reach sync only in that order.
 */
package com.example.pullit.viewmodel

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.pullit.PullitApp
import com.example.pullit.data.local.AppDatabase
import com.example.pullit.data.model.Cookbook
import com.example.pullit.data.model.Ingredient
import com.example.pullit.data.model.Recipe
import com.example.pullit.data.model.RecipeLabels
import com.example.pullit.data.model.RecipeRecommendation
import com.example.pullit.data.model.Step
import com.example.pullit.data.sync.AppSyncScheduler
import com.example.pullit.data.sync.markDirty
import com.example.pullit.service.RecipePackageCodec
import java.io.File
import java.text.Normalizer
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * A match anywhere in the trimmed search is the first condition for reading it as a list of
 * ingredients rather than a keyword.
 */
private val explicitIngredientSeparators = Regex("")

/**
 * A match here marks the search as a sentence, so parseRecipeLibrarySearchQuery keeps it as one
 * keyword even when separators are present.
 */
private val ingredientSentencePunctuation = Regex("")

/**
 * Lookup from an already normalized ingredient text to a canonical name;
 * normalizeLibraryIngredient uses the value in place of its own word-by-word rules whenever the
 * whole text is a key.
 */
private val libraryIngredientAliases: Map<String, String> = mapOf(
    "" to "tomato", "" to "tomato", "" to "tomato", "" to "tomato",
    "" to "", "" to "", "" to "",
    "" to "potato", "" to "potato", "" to "potato", "" to "potato",
    "" to "chicken", "" to "chicken",
    "" to "chicken breast", "" to "chicken breast", "" to "chicken breast", "" to "chicken breast",
    "" to "pork", "" to "pork", "" to "beef",
    "" to "shrimp", "" to "shrimp", "" to "fish", "" to "fish",
    "" to "onion", "" to "onion",
    "" to "green onion", "" to "green onion", "" to "green onion",
    "" to "green onion", "" to "green onion", "" to "green onion",
    "" to "garlic", "" to "garlic",
    "" to "ginger", "" to "ginger", "" to "ginger", "" to "ginger",
    "" to "cilantro", "" to "cilantro",
    "" to "carrot", "" to "carrot", "" to "carrot", "" to "carrot",
    "" to "eggplant", "" to "zucchini", "" to "zucchini",
    "" to "broccoli", "" to "broccoli", "" to "broccoli",
    "" to "cauliflower", "" to "cauliflower",
    "" to "corn", "" to "lettuce",
    "" to "rice", "" to "rice", "" to "rice", "" to "rice",
    "" to "noodle", "" to "noodle",
    "" to "salt", "" to "salt", "" to "salt", "" to "salt",
    "" to "", "" to "",
    "" to "vegetable oil", "" to "olive oil", "" to "olive oil",
    "" to "sesame oil", "" to "sesame oil",
    "" to "water", "" to "sugar", "" to "sugar",
    "" to "pepper", "" to "pepper", "" to "black pepper",
    "" to "soy sauce", "" to "soy sauce", "" to "soy sauce", "" to "soy sauce",
    "" to "vinegar", "" to "rice vinegar", "" to "cooking wine"
)

/**
 * Checked in list order by normalizeLibraryIngredient, which strips only the first suffix that the
 * ingredient text ends with.
 */
private val preparationSuffixes: List<String> = listOf(
    "", "", "", "", "", "", "", "", "", "", "", "", "",
    "", "", "", "", "", "", "", "", "", "", "", "", ""
)

/**
 * Returns Keyword unless every check passes, so blank input, input without separators and
 * sentence-like input all fall back to a plain text search over the trimmed string.
 */
internal fun parseRecipeLibrarySearchQuery(input: String): RecipeLibrarySearchQuery {
    val trimmed = input.trim()
    // Markers are matched against the lowercased text, while the punctuation regex sees the
    // original casing.
    if (trimmed.isNotEmpty() && explicitIngredientSeparators.containsMatchIn(trimmed)) {
        val naturalLanguageMarkers = listOf(
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""
        )
        val normalized = trimmed.lowercase()
        val looksLikeNaturalLanguage = naturalLanguageMarkers.any { normalized.contains(it) } ||
            ingredientSentencePunctuation.containsMatchIn(trimmed)
        if (looksLikeNaturalLanguage) return RecipeLibrarySearchQuery.Keyword(trimmed)

        // Terms are trimmed, those longer than 30 characters are dropped, duplicates differing
        // only in case keep their first spelling, and at most 20 survive; for example, if split
        // yields "Egg", " egg " and "Rice", the terms become [Egg, Rice].
        val terms = trimmed
            .split(*charArrayOf())
            .map(String::trim)
            .filter { it.isNotEmpty() && it.length <= 30 }
            .distinctBy { it.lowercase() }
            .take(20)
        // A single surviving term is not an ingredient list, so the whole trimmed input is
        // searched as one keyword instead.
        return if (terms.size >= 2) {
            RecipeLibrarySearchQuery.Ingredients(terms)
        } else {
            RecipeLibrarySearchQuery.Keyword(trimmed)
        }
    }
    return RecipeLibrarySearchQuery.Keyword(trimmed)
}

/**
 * 应用自定义排序：未保存的食谱按添加时间降序排在前面，已保存的 ID 按保存顺序追加在后。
 */
internal fun applyCustomRecipeOrder(
    recipes: List<Recipe>,
    savedIds: List<String>
): List<Recipe> {
    // Saved ids of recipes that no longer exist are dropped, and repeated ids keep only their
    // first position.
    val recipesById = recipes.associateBy { it.id }
    val orderedById = savedIds.filter { it in recipesById }.distinct()
    val orderedIdSet = orderedById.toSet()
    // Example: recipes A (addedAt 1), B (3) and C (2) with savedIds [C, X, C, A] give orderedById
    // [C, A], newestFirst [B] and a result of [B, C, A].
    val newestFirst = recipes
        .filter { it.id !in orderedIdSet }
        .sortedWith(compareByDescending<Recipe> { it.addedAt }.thenBy { it.id })
    return newestFirst + orderedById.mapNotNull(recipesById::get)
}

/**
 * A recipe with no owner is never foreign; with a null currentUserId every recipe that has an
 * owner counts as foreign.
 */
internal fun isForeignSharedRecipe(recipe: Recipe, currentUserId: String?): Boolean =
    recipe.ownerUserId != null && recipe.ownerUserId != currentUserId

/**
 * Missing or malformed JSON yields an empty list, so a corrupt field reads as "in no cookbook"
 * instead of failing the whole list.
 */
private fun recipeCookbookIds(recipe: Recipe): List<String> =
    recipe.cookbookIdsJson
        ?.let { payload ->
            runCatching {
                Json.decodeFromString(ListSerializer(String.serializer()), payload)
            }.getOrDefault(emptyList())
        }
        ?: emptyList()

/**
 * Malformed or absent ingredient JSON gives an empty list, which later makes
 * rankLocalIngredientMatches skip the recipe.
 */
internal fun recipeIngredients(recipe: Recipe): List<Ingredient> =
    recipe.ingredientsJson
        ?.let { payload ->
            runCatching {
                Json.decodeFromString(ListSerializer(Ingredient.serializer()), payload)
            }.getOrDefault(emptyList())
        }
        ?: emptyList()

/**
 * Same decoding rule as the ingredients: absent or unreadable step JSON becomes an empty list.
 */
private fun recipeSteps(recipe: Recipe): List<Step> =
    recipe.stepsJson
        ?.let { payload ->
            runCatching {
                Json.decodeFromString(ListSerializer(Step.serializer()), payload)
            }.getOrDefault(emptyList())
        }
        ?: emptyList()

/**
 * Trimmed and lowercased so that identities ignore case and surrounding spaces; a blank or null
 * value becomes null.
 */
private fun String?.normalizedIdentity(): String? =
    this?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }

/**
 * The coarse key for duplicate detection; a recipe without both a source URL and a title gets null
 * and is never collapsed with others.
 */
private fun importedPickerIdentity(recipe: Recipe): ImportedPickerIdentity? {
    val sourceUrl = recipe.sourceUrl.normalizedIdentity() ?: return null
    val title = recipe.title.normalizedIdentity() ?: return null
    return ImportedPickerIdentity(sourceUrl = sourceUrl, title = title)
}

/**
 * The fine key for exact duplicates; unlike the picker key, the title is only trimmed here, so two
 * copies differing in title case fall into separate content groups.
 */
private fun importedContentIdentity(recipe: Recipe): ImportedContentIdentity? {
    val picker = importedPickerIdentity(recipe) ?: return null
    return ImportedContentIdentity(
        sourceUrl = picker.sourceUrl,
        title = recipe.title.trim(),
        imageUrl = recipe.imageUrl.normalizedIdentity(),
        videoUrl = recipe.videoUrl.normalizedIdentity(),
        description = recipe.desc,
        cookTime = recipe.cookTime,
        calories = recipe.calories,
        servings = recipe.servings,
        nutritionJson = recipe.nutritionJson,
        coverImagePath = recipe.coverImagePath,
        ingredients = recipeIngredients(recipe),
        steps = recipeSteps(recipe),
        transcription = recipe.transcription,
        labelsJson = recipe.labelsJson,
        galleryUrlsJson = recipe.galleryUrlsJson,
        originalText = recipe.originalText,
        originalImagePath = recipe.originalImagePath,
        originalImagePathsJson = recipe.originalImagePathsJson
    )
}

/**
 * A looser key than the content identity: ingredients, nutrition, labels, cover and
 * original-source fields are left out and steps are reduced to order and instruction, so copies
 * that differ only there count as the same shared import.
 */
private fun sharedImportIdentity(recipe: Recipe): SharedImportIdentity? {
    val picker = importedPickerIdentity(recipe) ?: return null
    return SharedImportIdentity(
        sourceUrl = picker.sourceUrl,
        title = picker.title,
        imageUrl = recipe.imageUrl.normalizedIdentity(),
        videoUrl = recipe.videoUrl.normalizedIdentity(),
        description = recipe.desc,
        cookTime = recipe.cookTime,
        calories = recipe.calories,
        servings = recipe.servings,
        steps = recipeSteps(recipe).map { it.order to it.instruction }
    )
}

/**
 * A recipe without an owner is local and counts as the user's own.
 */
private fun Recipe.isOwnedBy(currentUserId: String?): Boolean =
    ownerUserId == null || ownerUserId == currentUserId

/**
 * Returns true when current should be kept over candidate, checking in turn: membership in
 * preferredRecipeIds, ownership, number of cookbooks, then the later addedAt; on a full tie it
 * returns false.
 */
private fun isPreferredEquivalent(
    current: Recipe,
    candidate: Recipe,
    currentUserId: String?,
    preferredRecipeIds: Set<String> = emptySet()
): Boolean {
    val currentPreferred = current.id in preferredRecipeIds
    val candidatePreferred = candidate.id in preferredRecipeIds
    if (currentPreferred != candidatePreferred) return currentPreferred

    val currentOwned = current.isOwnedBy(currentUserId)
    val candidateOwned = candidate.isOwnedBy(currentUserId)
    if (currentOwned != candidateOwned) return currentOwned

    // Both cookbook lists are decoded from JSON on every comparison, so a corrupt list counts as
    // zero cookbooks.
    val currentCookbooks = recipeCookbookIds(current).size
    val candidateCookbooks = recipeCookbookIds(candidate).size
    if (currentCookbooks != candidateCookbooks) return currentCookbooks > candidateCookbooks

    return current.addedAt > candidate.addedAt
}

/**
 * Membership is recorded on both sides, so a recipe belongs when either its own cookbook list
 * names the cookbook or the cookbook's recipe list names the recipe.
 */
private fun isInCookbook(recipe: Recipe, cookbook: Cookbook): Boolean {
    val cookbookRecipeIds = cookbook.recipeIdsJson
        ?.let { payload ->
            runCatching {
                Json.decodeFromString(ListSerializer(String.serializer()), payload)
            }.getOrDefault(emptyList())
        }
        ?: emptyList()
    return recipeCookbookIds(recipe).contains(cookbook.id) ||
        cookbookRecipeIds.contains(recipe.id)
}

/**
 * Groups first by the coarse picker identity and then by the full content identity, keeping one
 * recipe per exact duplicate group; the result keeps the input order because it filters the
 * original list by the kept ids.
 */
private fun collapseEquivalentImportedRecipes(
    recipes: List<Recipe>,
    currentUserId: String?,
    preferredRecipeIds: Set<String> = emptySet()
): List<Recipe> {
    val keptIds = mutableSetOf<String>()
    // A null identity or a single-member group is kept whole, which covers every recipe without a
    // source URL or title.
    recipes.groupBy(::importedPickerIdentity).forEach { (sourceIdentity, sourceGroup) ->
        if (sourceIdentity == null || sourceGroup.size <= 1) {
            keptIds += sourceGroup.map(Recipe::id)
            return@forEach
        }

        sourceGroup.groupBy(::importedContentIdentity).forEach { (contentIdentity, contentGroup) ->
            if (contentIdentity == null || contentGroup.size == 1) {
                keptIds += contentGroup.map(Recipe::id)
                return@forEach
            }

            // Arguments are swapped so the candidate wins only when it is strictly preferred; on a
            // tie the earlier recipe in the list stays.
            val preferred = contentGroup.drop(1).fold(contentGroup.first()) { current, candidate ->
                if (isPreferredEquivalent(candidate, current, currentUserId, preferredRecipeIds)) {
                    candidate
                } else {
                    current
                }
            }
            keptIds += preferred.id
        }
    }
    // Filtering the input instead of collecting the kept recipes keeps the caller's order intact.
    return recipes.filter { it.id in keptIds }
}

/**
 * Second pass of collapseRecipeVariants, run on the output of collapseEquivalentImportedRecipes;
 * it merges group and foreign copies of the same import, using the looser shared identity.
 */
private fun collapseSharedImportVariants(
    recipes: List<Recipe>,
    currentUserId: String?
): List<Recipe> {
    val keptIds = mutableSetOf<String>()
    recipes.groupBy(::importedPickerIdentity).forEach { (sourceIdentity, sourceGroup) ->
        if (sourceIdentity == null || sourceGroup.size <= 1) {
            keptIds += sourceGroup.map(Recipe::id)
            return@forEach
        }

        sourceGroup.groupBy(::sharedImportIdentity).forEach { (contentIdentity, contentGroup) ->
            // Only suppress a group when at least one share copy is present.
            val hasSharedCopy = contentGroup.any {
                it.groupId != null || isForeignSharedRecipe(it, currentUserId)
            }
            if (contentIdentity == null || contentGroup.size == 1 || !hasSharedCopy) {
                keptIds += contentGroup.map(Recipe::id)
                return@forEach
            }

            val personalCopies = contentGroup.filter { recipe ->
                recipe.groupId == null && recipe.isOwnedBy(currentUserId)
            }
            // The user's own copies are kept instead of any group or foreign
            // variant, even if that variant belongs to more cookbooks.
            if (personalCopies.isNotEmpty()) {
                keptIds += personalCopies.map(Recipe::id)
                return@forEach
            }

            // Reached only when every copy is a group or foreign copy, so the usual preference
            // order picks one of them, without any preferred ids.
            val preferred = contentGroup.drop(1).fold(contentGroup.first()) { current, candidate ->
                if (isPreferredEquivalent(candidate, current, currentUserId)) {
                    candidate
                } else {
                    current
                }
            }
            keptIds += preferred.id
        }
    }
    return recipes.filter { it.id in keptIds }
}

/**
 * Collapses duplicate copies of the same recipe for the current user: foreign
 * originals the user has forked are dropped, then equivalent imports and shared
 * variants are merged into one entry each.
 */
internal fun collapseRecipeVariants(
    recipes: List<Recipe>,
    currentUserId: String?
): List<Recipe> {
    // Without a signed-in user nothing can be judged as own or foreign, so the list is returned
    // unchanged.
    if (currentUserId == null) return recipes
    // Foreign originals that the user has forked are hidden in favour of the fork.
    val forkedSourceIds = recipes.asSequence()
        .filter { it.isOwnedBy(currentUserId) }
        .mapNotNull { it.forkedFromRecipeId?.trim()?.takeIf(String::isNotEmpty) }
        .toSet()
    // Example: the user owns fork F with forkedFromRecipeId "R" and a foreign recipe with id "R"
    // is present, so R is removed before the duplicate passes run.
    val recipesWithoutForkedOriginals = recipes.filterNot { recipe ->
        isForeignSharedRecipe(recipe, currentUserId) && recipe.id in forkedSourceIds
    }
    val equivalentImportsCollapsed = collapseEquivalentImportedRecipes(
        recipes = recipesWithoutForkedOriginals,
        currentUserId = currentUserId
    )
    return collapseSharedImportVariants(equivalentImportsCollapsed, currentUserId)
}

/**
 * Recipes shown in the picker for a cookbook. For another user's cookbook only
 * its members and the current user's own recipes are shown; the cookbook's
 * selected recipes are preferred when duplicates are collapsed.
 */
internal fun cookbookPickerDisplayRecipes(
    recipes: List<Recipe>,
    cookbook: Cookbook,
    currentUserId: String?
): List<Recipe> {
    // Signed out, only a cookbook without an owner shows the full library; any owned cookbook
    // shows nothing.
    if (currentUserId == null) return if (cookbook.ownerUserId == null) recipes else emptyList()
    // For the user's own or an unowned cookbook every recipe is a candidate; the member-or-own
    // filter applies only to another user's cookbook.
    val visibleRecipes = if (cookbook.ownerUserId == null || cookbook.ownerUserId == currentUserId) {
        recipes
    } else {
        recipes.filter { recipe ->
            isInCookbook(recipe, cookbook) || recipe.isOwnedBy(currentUserId)
        }
    }
    // Unreadable JSON gives an empty set, so no recipe is preferred and the usual ownership,
    // cookbook-count and date order decides.
    val selectedIds = cookbook.recipeIdsJson
        ?.let { payload ->
            runCatching {
                Json.decodeFromString(ListSerializer(String.serializer()), payload)
            }.getOrDefault(emptyList())
        }
        ?.toSet()
        ?: emptySet()
    return collapseEquivalentImportedRecipes(
        recipes = visibleRecipes,
        currentUserId = currentUserId,
        preferredRecipeIds = selectedIds
    )
}

/**
 * Reads the pullitOfficialRecipeId entry of the labels object; a labels payload that is not a JSON
 * object, or an entry that is not a primitive, makes runCatching return null, and a blank value
 * also counts as no label.
 */
private fun Recipe.officialLabelId(): String? =
    labelsJson?.let { payload ->
        runCatching {
            Json.parseToJsonElement(payload)
                .jsonObject["pullitOfficialRecipeId"]
                ?.jsonPrimitive
                ?.content
        }.getOrNull()
    }?.trim()?.takeIf(String::isNotEmpty)

/**
 * A recipe is official when its id is in [officialRecipeIds] or it carries an
 * official recipe label.
 */
internal fun isOfficialRecipe(
    recipe: Recipe,
    officialRecipeIds: Set<String> = emptySet()
): Boolean {
    return recipe.id in officialRecipeIds || recipe.officialLabelId() != null
}

/**
 * The set mixes two sources: recipe ids listed by any cookbook tagged official, and the ids named
 * by the official labels of the given recipes.
 */
internal fun officialRecipeIds(
    cookbooks: List<Cookbook>,
    recipes: List<Recipe> = emptyList()
): Set<String> {
    // A tag matches "official" after trimming and ignoring case; a cookbook whose tag JSON cannot
    // be decoded is treated as untagged.
    val cookbookIds = cookbooks
        .filter { cookbook ->
            cookbook.tagsJson
                ?.let {
                    runCatching {
                        Json.decodeFromString(ListSerializer(String.serializer()), it)
                    }.getOrDefault(emptyList())
                }
                .orEmpty()
                .any { it.trim().equals("official", ignoreCase = true) }
        }
        .flatMap { cookbook ->
            cookbook.recipeIdsJson?.let {
                runCatching {
                    Json.decodeFromString(ListSerializer(String.serializer()), it)
                }.getOrDefault(emptyList())
            }.orEmpty()
        }
        .toSet()
    return cookbookIds + recipes.mapNotNull(Recipe::officialLabelId)
}

/**
 * 排序辅助函数，对食谱列表进行排序。
 */
internal fun sortRecipes(
    list: List<Recipe>,
    order: SortOrder,
    savedIds: List<String> = emptyList()
): List<Recipe> {
    // Every order except CUSTOM breaks ties by id, so equal dates or titles still give a stable
    // order between recompositions.
    return when (order) {
        SortOrder.NEWEST ->
            list.sortedWith(compareByDescending<Recipe> { it.addedAt }.thenBy { it.id })
        SortOrder.OLDEST ->
            list.sortedWith(compareBy<Recipe> { it.addedAt }.thenBy { it.id })
        SortOrder.NAME ->
            list.sortedWith(compareBy<Recipe> { it.title.lowercase() }.thenBy { it.id })
        SortOrder.CUSTOM -> applyCustomRecipeOrder(list, savedIds)
    }
}

/**
 * Normalizes an ingredient name for library matching and maps it to a
 * canonical alias or a normalized word form.
 */
private fun normalizeLibraryIngredient(value: String): NormalizedLibraryIngredient? {
    // NFKD splits accented letters into base letter plus marks, and the following replace removes
    // what its pattern matches.
    val noAccents = Normalizer.normalize(value, Normalizer.Form.NFKD)
        .replace(Regex(""), "")
    // Returns null at once for blank input, before any suffix or alias work.
    var ingredient = noAccents
        .lowercase()
        .trim()
        .takeIf { it.isNotEmpty() }
        ?.replace(Regex(""), " ")
        ?.replace(Regex("", RegexOption.IGNORE_CASE), " ")
        ?.trim()
        ?: return null

    // Drop the first matching preparation suffix.
    preparationSuffixes.firstOrNull(ingredient::endsWith)?.let {
        // The trim after dropping the suffix removes the space that usually separated it from the
        // name.
        ingredient = ingredient.dropLast(it.length).trim()
    }

    // Collapses the remaining text into single-space-separated words, so inner spacing differences
    // cannot break alias lookups.
    ingredient = ingredient
        .replace(Regex(""), " ")
        .split(Regex(""))
        .filter(String::isNotBlank)
        .joinToString(" ")
    // A name made only of a preparation suffix or removed characters ends up empty and is ignored.
    if (ingredient.isEmpty()) return null

    // The alias map is tried on the whole text first; only on a miss is each word singularized by
    // the rules below.
    ingredient = libraryIngredientAliases[ingredient] ?: ingredient.split(*charArrayOf())
        .joinToString(" ") { part ->
            when {
                part == "tomatoes" -> "tomato"
                part == "potatoes" -> "potato"
                part == "chilies" || part == "chillies" -> "chili"
                part == "leaves" -> "leaf"
                // Both generic suffix rules need words longer than three characters, so short
                // words pass through unchanged.
                part.length > 3 && part.endsWith("") -> part.dropLast(3) + ""
                // Words ending in "ss" are excluded so that this rule does not cut their last
                // letter.
                part.length > 3 && part.endsWith("") && !part.endsWith("ss") -> part.dropLast(1)
                else -> part
            }
        }
    return NormalizedLibraryIngredient(ingredient)
}

/**
 * Besides exact equality, the only loose match is between chicken and chicken breast, in either
 * direction.
 */
private fun libraryIngredientsMatch(user: String, recipe: String): Boolean =
    user == recipe ||
        (user == "chicken" && recipe == "chicken breast") ||
        (user == "chicken breast" && recipe == "chicken")

/**
 * Rank the user's local library by how much of the request it can satisfy.
 */
internal fun rankLocalIngredientMatches(
    ingredients: List<String>,
    recipes: List<Recipe>
): List<RecipeRecommendation> {
    // Duplicate ingredients on hand that normalize to the same canonical name count once, so the
    // availability ratio is not diluted.
    val available = ingredients.mapNotNull(::normalizeLibraryIngredient).distinctBy { it.canonical }
    if (available.isEmpty()) return emptyList()

    // Each available ingredient may satisfy at most one requirement per recipe; usedAvailable
    // tracks the indices consumed.
    return recipes.mapNotNull { recipe ->
        val required = recipeIngredients(recipe).mapNotNull { ingredient ->
            normalizeLibraryIngredient(ingredient.name)?.let { normalized ->
                ingredient.name.trim() to normalized
            }
        }
        // A recipe whose ingredients are all missing, unreadable or blank after normalization
        // cannot be scored and is skipped.
        if (required.isEmpty()) return@mapNotNull null

        val usedAvailable = mutableSetOf<Int>()
        val matched = mutableListOf<String>()
        val missing = mutableListOf<String>()

        required.forEach { (displayName, requirement) ->
            val exact = available.indices.firstOrNull { index ->
                index !in usedAvailable && available[index].canonical == requirement.canonical
            }
            // The exact search runs first so an identical canonical name is consumed before a
            // chicken-versus-chicken-breast slot; otherwise a loose match could use up the
            // ingredient a later requirement needed exactly.
            val fallback = available.indices.firstOrNull { index ->
                index !in usedAvailable && libraryIngredientsMatch(available[index].canonical, requirement.canonical)
            }
            val match = exact ?: fallback
            if (match == null) {
                missing += displayName
            } else {
                usedAvailable += match
                matched += displayName
            }
        }

        if (matched.isEmpty()) return@mapNotNull null
        // Example: 3 ingredients on hand and a recipe needing 4, of which 2 match, gives 2/3 × 0.6
        // + 2/4 × 0.4 = 0.4 + 0.2 = 0.6.
        val availabilityScore = usedAvailable.size.toDouble() / available.size
        val recipeScore = matched.size.toDouble() / required.size
        // Recipes with no match at all were dropped above; the list is ordered by number of
        // matches first, then score, fewest missing, title and id.
        RecipeRecommendation(
            id = recipe.id,
            title = recipe.title,
            description = recipe.desc.orEmpty(),
            matchedIngredients = matched,
            missingIngredients = missing,
            matchScore = availabilityScore * 0.6 + recipeScore * 0.4
        )
    }.sortedWith(
        compareByDescending<RecipeRecommendation> { it.matchedIngredients.size }
            .thenByDescending { it.matchScore }
            .thenBy { it.missingIngredients.size }
            .thenBy { it.title.lowercase() }
            .thenBy { it.id }
    )
}

/**
 * The recipe library: the list with its search, filters and sort, favourites, deletes with undo,
 * the saved custom order, the cookbooks, and export and import of recipe files.
 */
class RecipeListViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * Holds the three data sources of the list together; the nested combine calls of
     * filteredRecipes build these small holders because the typed combine overloads take at most
     * five flows.
     */
    data class RecipeContext(
        val recipes: List<Recipe>,
        val cookbooks: List<Cookbook>,
        val currentUserId: String,
    )

    /**
     * The search, sort and favourites choice bundled in one combine; filteredRecipes always sets
     * cookbookId to an empty string.
     */
    data class QueryControls(
        val query: String,
        val sort: SortOrder,
        val cookbookId: String,
        val favsOnly: Boolean,
    )

    /**
     * Merges RecipeContext and QueryControls so applyFilters receives the data and the main
     * controls as one value.
     */
    data class BaseFilters(
        val recipes: List<Recipe>,
        val cookbooks: List<Cookbook>,
        val currentUserId: String,
        val query: String,
        val sort: SortOrder,
        val cookbookId: String,
        val favsOnly: Boolean,
    )

    /**
     * The optional filters that hasActiveFilters and applyFilters read; none of them changes the
     * sort.
     */
    data class SecondaryFilters(
        val cookTime: CookTimeFilter,
        val calories: CalorieFilter,
        val tags: Set<String>,
        val hideShared: Boolean,
        val hideOfficial: Boolean,
    )

    /**
     * Shared database instance; recipes and cookbooks below are observed from it for the lifetime
     * of viewModelScope.
     */
    private val db = AppDatabase.getInstance(app)
    private val recipeDao = db.recipeDao()
    val cookbookDao = db.cookbookDao()
    /**
     * Unknown keys are ignored when this instance decodes labels and lists, unlike the default
     * Json used by the top-level helpers.
     */
    val json = Json { ignoreUnknownKeys = true }
    /**
     * Must be declared before _customOrder, whose initializer calls loadCustomOrder and reads
     * prefs during construction.
     */
    private val prefs = app.getSharedPreferences("pullit_settings", Context.MODE_PRIVATE)

    /** Every recipe of the library, newest first. */
    val recipes: StateFlow<List<Recipe>> =
        recipeDao.getAll().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    /**
     * Started eagerly so the cookbooks are already loaded when the filters and official ids first
     * need them.
     */
    val cookbooks: StateFlow<List<Cookbook>> =
        cookbookDao.getAll().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** The signed-in user, or "" when signed out. */
    private val _currentUserId = MutableStateFlow("")
    val currentUserId: StateFlow<String> = _currentUserId.asStateFlow()
    /**
     * Every change is picked up by the SearchCollector started in init and by filteredRecipes;
     * ingredient ranking itself runs only through scheduleIngredientSearch.
     */
    val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()
    private val _sortOrder = MutableStateFlow(SortOrder.NEWEST)
    val sortOrder: StateFlow<SortOrder> = _sortOrder.asStateFlow()
    private val _favoritesOnly = MutableStateFlow(false)
    val favoritesOnly: StateFlow<Boolean> = _favoritesOnly.asStateFlow()
    private val _cookTimeFilter = MutableStateFlow(CookTimeFilter.ANY)
    val cookTimeFilter: StateFlow<CookTimeFilter> = _cookTimeFilter.asStateFlow()
    private val _calorieFilter = MutableStateFlow(CalorieFilter.ANY)
    val calorieFilter: StateFlow<CalorieFilter> = _calorieFilter.asStateFlow()
    private val _selectedTags = MutableStateFlow<Set<String>>(emptySet())
    val selectedTags: StateFlow<Set<String>> = _selectedTags.asStateFlow()
    private val _hideShared = MutableStateFlow(false)
    val hideShared: StateFlow<Boolean> = _hideShared.asStateFlow()
    private val _hideOfficial = MutableStateFlow(false)
    val hideOfficial: StateFlow<Boolean> = _hideOfficial.asStateFlow()
    /**
     * Loaded synchronously from preferences when the view model is built, and replaced by
     * saveCustomOrder.
     */
    private val _customOrder = MutableStateFlow(loadCustomOrder())
    /**
     * Holds the ranking of the last ingredient search; a keyword search leaves it untouched, and
     * applyFilters reads it only for ingredient queries.
     */
    private val _ingredientMatches = MutableStateFlow<List<RecipeRecommendation>>(emptyList())
    val ingredientMatches: StateFlow<List<RecipeRecommendation>> = _ingredientMatches.asStateFlow()

    /** The cookbook just deleted, kept while its undo is offered. */
    val _undoCookbook = MutableStateFlow<Cookbook?>(null)
    val undoCookbook: StateFlow<Cookbook?> = _undoCookbook.asStateFlow()
    /** The recipes just deleted, kept while their undo is offered. */
    private val _undoRecipes = MutableStateFlow<List<Recipe>>(emptyList())
    val undoRecipes: StateFlow<List<Recipe>> = _undoRecipes.asStateFlow()

    /**
     * Each job is kept so a newer search or delete can cancel the pending one before starting its
     * own.
     */
    private var ingredientSearchJob: Job? = null
    private var undoRecipesJob: Job? = null
    private var undoCookbookJob: Job? = null

    /**
     * Receives this view model and the recipe flow; started eagerly with an empty list until the
     * first value arrives.
     */
    val availableTags: StateFlow<List<String>> =
        RecipeTagFlow(recipes, this).stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * The name is package-qualified inside the lambda so the call reaches the top-level
     * hasActiveFilters function and not this property.
     */
    val hasActiveFilters: StateFlow<Boolean> = combine(
        combine(_cookTimeFilter, _calorieFilter, _selectedTags, ::combineFilters),
        combine(_hideShared, _hideOfficial, ::filterFlags),
    ) { secondary, auxiliary -> com.example.pullit.viewmodel.hasActiveFilters(secondary, auxiliary) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /** The list as shown: the library after the search, filters and sort. */
    val filteredRecipes: StateFlow<List<Recipe>> = combine(
        combine(
            combine(recipes, cookbooks, _currentUserId, ::recipeContext),
            combine(_searchQuery, _sortOrder, _favoritesOnly) { query, sort, favs -> queryControls(query, sort, "", favs) },
            ::baseFilters,
        ),
        combine(_cookTimeFilter, _calorieFilter, _selectedTags, _hideShared, _hideOfficial, ::secondaryFilters),
        _customOrder,
        _ingredientMatches,
    ) { base, secondary, customOrder, matches -> applyFilters(base, secondary, customOrder, matches) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * An empty string means no user; setCurrentUserId can replace this value later.
     */
    init {
        // Screens not handed the AuthManager start from the signed-in user of the app.
        _currentUserId.value = runCatching { PullitApp.get().authManager.currentUserId }.getOrNull().orEmpty()
        // Each new query or library change is handed to SearchCollector, which gets this view
        // model to work with.
        viewModelScope.launch {
            combine(_searchQuery, recipes) { _, list -> list }.collect(SearchCollector(this@RecipeListViewModel))
        }
    }

    /**
     * Order matters: variants are collapsed first, then favourites and the secondary filters
     * apply, and the search runs last on what is left.
     */
    private fun applyFilters(
        base: BaseFilters,
        secondary: SecondaryFilters,
        customOrder: List<String>,
        matches: List<RecipeRecommendation>,
    ): List<Recipe> {
        // The flows use an empty string for signed out, while the helpers expect null.
        val userId = base.currentUserId.ifEmpty { null }
        var list = collapseRecipeVariants(base.recipes, userId)
        if (base.favsOnly) list = list.filter { it.favorited }
        // Built from the uncollapsed recipes, so official labels on hidden duplicates still mark
        // their target ids as official.
        val officialIds = officialRecipeIds(base.cookbooks, base.recipes)
        list = list.filter { recipe ->
            val labels = recipeLabelValues(recipe).map { it.lowercase() }
            secondary.cookTime.matches(recipe.cookTime) &&
                secondary.calories.matches(recipe.calories) &&
                secondary.tags.all { it.lowercase() in labels } &&
                !(secondary.hideShared && (recipe.groupId != null || isForeignSharedRecipe(recipe, userId))) &&
                !(secondary.hideOfficial && isOfficialRecipe(recipe, officialIds))
        }
        // The query is parsed again here on every recomputation, so the same text always picks the
        // same branch.
        return when (val query = parseRecipeLibrarySearchQuery(base.query)) {
            is RecipeLibrarySearchQuery.Ingredients -> {
                // Ingredient searches keep the ranking of the matches.
                val byId = list.associateBy { it.id }
                // Only recipes that passed the filters and also appear in the last ranking remain,
                // in ranking order; the sort order and custom order are ignored here.
                matches.mapNotNull { byId[it.id] }
            }
            is RecipeLibrarySearchQuery.Keyword ->
                sortRecipes(list.filter { matchesKeyword(it, query.value) }, base.sort, customOrder)
        }
    }

    /** A keyword matches the title, the description or an ingredient's name. */
    private fun matchesKeyword(recipe: Recipe, keyword: String): Boolean =
        keyword.isBlank() ||
            recipe.title.contains(keyword, ignoreCase = true) ||
            recipe.desc.orEmpty().contains(keyword, ignoreCase = true) ||
            recipeIngredients(recipe).any { it.name.contains(keyword, ignoreCase = true) }

    /**
     * Public wrapper so screens show the same label values the tag filter checks.
     */
    fun recipeLabels(recipe: Recipe): List<String> = recipeLabelValues(recipe)

    /**
     * Unreadable tag JSON gives an empty list.
     */
    fun cookbookTags(cookbook: Cookbook): List<String> = stringList(cookbook.tagsJson)

    /**
     * Labels that fail to decode into RecipeLabels count as no labels, so a tag filter then hides
     * the recipe.
     */
    private fun recipeLabelValues(recipe: Recipe): List<String> =
        recipe.labelsJson
            ?.let { runCatching { json.decodeFromString(RecipeLabels.serializer(), it) }.getOrNull() }
            ?.getAllValues()
            .orEmpty()

    /**
     * A null id is stored as the empty string used for signed out.
     */
    fun setCurrentUserId(id: String?) { _currentUserId.value = id.orEmpty() }
    fun setSearchQuery(query: String) { _searchQuery.value = query }
    fun setSortOrder(order: SortOrder) { _sortOrder.value = order }
    fun setFavoritesOnly(value: Boolean) { _favoritesOnly.value = value }
    fun setCookTimeFilter(value: CookTimeFilter) { _cookTimeFilter.value = value }
    fun setCalorieFilter(value: CalorieFilter) { _calorieFilter.value = value }
    /**
     * Adds the tag when absent and removes it when present; matching against labels later ignores
     * case.
     */
    fun toggleTag(tag: String) { _selectedTags.value = _selectedTags.value.let { if (tag in it) it - tag else it + tag } }
    fun setHideShared(value: Boolean) { _hideShared.value = value }
    fun setHideOfficial(value: Boolean) { _hideOfficial.value = value }

    /**
     * Resets only the secondary filters; the search, sort and favourites setting stay as they are.
     */
    fun clearFilters() {
        _cookTimeFilter.value = CookTimeFilter.ANY
        _calorieFilter.value = CalorieFilter.ANY
        _selectedTags.value = emptySet()
        _hideShared.value = false
        _hideOfficial.value = false
    }

    /** Ranks the library against the ingredients of the query, a moment after the last change. */
    fun scheduleIngredientSearch() {
        // Cancelling the pending job debounces typing: only a query left unchanged for 300 ms is
        // ranked.
        ingredientSearchJob?.cancel()
        ingredientSearchJob = viewModelScope.launch {
            delay(300)
            // The query is read when the delay ends, not when the search was scheduled, so the
            // latest text is used.
            val query = parseRecipeLibrarySearchQuery(_searchQuery.value)
            if (query is RecipeLibrarySearchQuery.Ingredients) {
                // Non-ingredient queries leave the previous matches in place; they are only read
                // while the query parses as ingredients.
                _ingredientMatches.value = matchIngredients(query.values, this@RecipeListViewModel)
            }
        }
    }

    /**
     * Flips the flag of the passed copy, so a stale copy writes the opposite of its own value over
     * the stored row.
     */
    fun toggleFavorite(recipe: Recipe) {
        viewModelScope.launch {
            // markDirty flags the row for sync before the push is queued.
            recipeDao.upsert(recipe.copy(favorited = !recipe.favorited).markDirty())
            AppSyncScheduler.enqueuePush()
        }
    }

    /**
     * Ids that no longer exist are ignored; if none exist, nothing is deleted and no undo is
     * offered.
     */
    fun deleteRecipes(ids: Set<String>) {
        viewModelScope.launch {
            // Full rows are read before deleting so the undo can restore every field.
            val removed = recipeDao.getAllList().filter { it.id in ids }
            if (removed.isEmpty()) return@launch
            recipeDao.deleteByIds(removed.map { it.id })
            AppSyncScheduler.deleteRecipes(removed.map { it.id })
            // A second delete replaces the pending undo list, so only the latest batch can be
            // restored.
            _undoRecipes.value = removed
            undoRecipesJob?.cancel()
            // The child coroutine is tracked so a new delete or an undo can cancel the 5000 ms
            // timer that clears the undo list.
            undoRecipesJob = launch {
                delay(5000)
                _undoRecipes.value = emptyList()
            }
        }
    }

    fun undoDeleteRecipes() {
        // The list is taken and cleared before the insert, so a repeated undo tap finds it empty
        // and restores nothing twice.
        val removed = _undoRecipes.value
        undoRecipesJob?.cancel()
        _undoRecipes.value = emptyList()
        if (removed.isEmpty()) return
        viewModelScope.launch {
            // Restored rows are marked dirty so the next push sends them again.
            recipeDao.upsertAll(removed.map { it.markDirty() })
            AppSyncScheduler.enqueuePush()
        }
    }

    /** Saves the order of a drag in the custom sort. */
    fun saveCustomOrder(ids: List<String>) {
        // Updating the flow first recomputes filteredRecipes at once; the preference is then
        // written with apply, which does not wait for the write.
        _customOrder.value = ids
        prefs.edit().putString(KEY_CUSTOM_ORDER, json.encodeToString(ListSerializer(String.serializer()), ids)).apply()
    }

    /**
     * A missing or unreadable stored value gives an empty order, under which CUSTOM sorts
     * everything newest first.
     */
    private fun loadCustomOrder(): List<String> =
        prefs.getString(KEY_CUSTOM_ORDER, null)
            ?.let { runCatching { Json.decodeFromString(ListSerializer(String.serializer()), it) }.getOrNull() }
            .orEmpty()

    /**
     * The deleted cookbook is kept in memory so undoDeleteCookbook can upsert it again until
     * clearUndoAfterDelay ends the offer.
     */
    fun deleteCookbook(cookbook: Cookbook) {
        viewModelScope.launch {
            cookbookDao.deleteById(cookbook.id)
            AppSyncScheduler.deleteCookbook(cookbook.id)
            _undoCookbook.value = cookbook
            undoCookbookJob?.cancel()
            // Cancelling the previous timer keeps an older delete from clearing the undo of this
            // one.
            undoCookbookJob = launch { clearUndoAfterDelay() }
        }
    }

    /**
     * Returns at once when no undo is pending; otherwise the timer is cancelled and the offer
     * cleared before the cookbook is restored.
     */
    fun undoDeleteCookbook() {
        val cookbook = _undoCookbook.value ?: return
        undoCookbookJob?.cancel()
        _undoCookbook.value = null
        viewModelScope.launch {
            cookbookDao.upsert(cookbook.markDirty())
            AppSyncScheduler.enqueuePush()
        }
    }

    /** A shared cookbook of another user that this user has joined. */
    fun isJoinedSharedCookbook(cookbook: Cookbook): Boolean =
        cookbook.ownerUserId != null && cookbook.ownerUserId != _currentUserId.value

    /**
     * Filters by membership on either side, then collapses duplicates the same way as the main
     * list.
     */
    fun cookbookRecipes(cookbook: Cookbook, all: List<Recipe>): List<Recipe> =
        collapseRecipeVariants(all.filter { isInCookbook(it, cookbook) }, _currentUserId.value.ifEmpty { null })

    /**
     * Converts the empty id to null before calling the picker helper.
     */
    fun pickerRecipes(cookbook: Cookbook, all: List<Recipe>): List<Recipe> =
        cookbookPickerDisplayRecipes(all, cookbook, _currentUserId.value.ifEmpty { null })

    /**
     * Joined shared cookbooks are changed through immediate sync calls only, without writing the
     * cookbook locally.
     */
    suspend fun addRecipesToCookbook(cookbookId: String, recipeIds: List<String>) {
        val cookbook = cookbookDao.getById(cookbookId) ?: return
        if (isJoinedSharedCookbook(cookbook)) {
            recipeIds.forEach { AppSyncScheduler.addRecipeToJoinedSharedCookbookNow(it, cookbook.id) }
            return
        }
        val ids = cookbookRecipeIds(cookbook)
        // Appends without duplicates and keeps existing order; for example ids [a, b] plus [b, c]
        // gives [a, b, c].
        val next = (ids + recipeIds).distinct()
        // Skips the write and the push when every recipe was already in the cookbook.
        if (next != ids) {
            cookbookDao.upsert(cookbook.copy(recipeIdsJson = json.encodeToString(ListSerializer(String.serializer()), next)).markDirty())
            AppSyncScheduler.enqueuePush()
        }
    }

    /** A new cookbook with tags, holding the given recipes. */
    suspend fun createCookbookFor(title: String, recipeIds: List<String>, tags: List<String>) {
        // The first recipe goes into the call that creates the cookbook; the rest are added
        // afterwards to the cookbook found below.
        createCookbookWithTags(title, recipeIds.first(), tags)
        // The new cookbook is found again by its title, taking the most recently updated one when
        // several cookbooks share that title.
        cookbookDao.getAllList().filter { it.title == title }.maxByOrNull { it.updatedAt }
            ?.let { addRecipesToCookbook(it.id, recipeIds.drop(1)) }
    }

    /**
     * Joined shared cookbooks are changed through the sync call only; otherwise the link is
     * removed on both the cookbook side and the recipe side.
     */
    suspend fun removeRecipeFromCookbook(cookbookId: String, recipeId: String) {
        val cookbook = cookbookDao.getById(cookbookId) ?: return
        if (isJoinedSharedCookbook(cookbook)) {
            AppSyncScheduler.removeRecipeFromJoinedSharedCookbookNow(recipeId, cookbook.id)
            return
        }
        val ids = cookbookRecipeIds(cookbook)
        // The cookbook row is rewritten and marked dirty even when the recipe was not in its list.
        cookbookDao.upsert(cookbook.copy(recipeIdsJson = json.encodeToString(ListSerializer(String.serializer()), ids - recipeId)).markDirty())
        // A recipe can also name the cookbook itself.
        recipeDao.getById(recipeId)?.takeIf { cookbook.id in recipeCookbookIds(it) }?.let { recipe ->
            val rest = recipeCookbookIds(recipe) - cookbook.id
            recipeDao.upsert(recipe.copy(cookbookIdsJson = json.encodeToString(ListSerializer(String.serializer()), rest)).markDirty())
        }
        AppSyncScheduler.enqueuePush()
    }

    /**
     * Unreadable JSON counts as an empty cookbook, so the next add starts a fresh list.
     */
    private fun cookbookRecipeIds(cookbook: Cookbook): List<String> =
        cookbook.recipeIdsJson
            ?.let { runCatching { json.decodeFromString(ListSerializer(String.serializer()), it) }.getOrNull() }
            .orEmpty()

    /** The whole library as a recipe file; empty when there is nothing to export. */
    suspend fun exportAllRecipes(): ByteArray = withContext(Dispatchers.IO) {
        // Runs on the IO dispatcher because it reads every row and may download and read image
        // files.
        val all = recipeDao.getAllList()
        // An empty library exports a zero-length array instead of an empty recipe file.
        if (all.isEmpty()) return@withContext ByteArray(0)
        // The codec reads images without suspending, so remote ones are fetched first.
        val remoteImages = all.flatMap { recipe ->
            listOfNotNull(recipe.coverImagePath, recipe.imageUrl) +
                stringList(recipe.galleryUrlsJson) +
                recipeSteps(recipe).flatMap { it.imageUrls }
        }
            .filter { it.startsWith("http://") || it.startsWith("https://") }
            .distinct()
            .mapNotNull { url -> downloadCompressedImage(url)?.let { url to it } }
            .toMap()
        // Images are looked up among the downloads first; anything not downloaded falls back to
        // local storage, and a null result there is passed on to the codec.
        RecipePackageCodec.exportRecipes(all) { path -> remoteImages[path] ?: localImageBytes(path) }
    }

    /**
     * Any decoding failure or null payload gives an empty list.
     */
    private fun stringList(payload: String?): List<String> =
        payload?.let { runCatching { json.decodeFromString(ListSerializer(String.serializer()), it) }.getOrNull() }.orEmpty()

    /**
     * Any failure while reading, including a missing permission or stream, gives null instead of
     * an exception.
     */
    private fun localImageBytes(path: String): ByteArray? = runCatching {
        if (path.startsWith("content://")) {
            getApplication<Application>().contentResolver.openInputStream(Uri.parse(path))?.use { it.readBytes() }
        } else {
            File(path.removePrefix("file://")).takeIf { it.isFile }?.readBytes()
        }
    }.getOrNull()

    /** Saves the recipes of a recipe file as new recipes; returns how many. */
    suspend fun importRecipesFromBytes(bytes: ByteArray): Int = withContext(Dispatchers.IO) {
        // Decoding is done by decodeImportedRecipes, which receives this view model and the
        // application.
        val imported = decodeImportedRecipes(bytes, this@RecipeListViewModel, getApplication())
        // All decoded recipes are saved in one upsertAll call and marked dirty; the push is queued
        // even when none were decoded.
        recipeDao.upsertAll(imported.map { it.markDirty() })
        AppSyncScheduler.enqueuePush()
        imported.size
    }

    /** Writes an image of an imported recipe to app storage; returns its path, or null. */
    fun saveImportedRecipeImage(app: Application, bytes: ByteArray, hint: String): String? = runCatching {
        // Images go to a recipe_images folder inside internal storage, created on first use.
        val dir = File(app.filesDir, "recipe_images").apply { mkdirs() }
        // The random UUID prefix keeps names unique when hints repeat; the file always gets a .jpg
        // extension whatever the bytes contain.
        File(dir, "${UUID.randomUUID()}-$hint.jpg").apply { writeBytes(bytes) }.absolutePath
    }.getOrNull()

    private companion object {
        // Preference key of the saved custom order; changing it makes previously saved orders
        // unreadable.
        const val KEY_CUSTOM_ORDER = "customRecipeOrder"
    }
}
