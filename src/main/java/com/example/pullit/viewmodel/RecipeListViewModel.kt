package com.example.pullit.viewmodel

import com.example.pullit.data.model.Cookbook
import com.example.pullit.data.model.Ingredient
import com.example.pullit.data.model.Recipe
import com.example.pullit.data.model.RecipeRecommendation
import com.example.pullit.data.model.Step
import java.text.Normalizer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

private val explicitIngredientSeparators = Regex("")

private val ingredientSentencePunctuation = Regex("")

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

private val preparationSuffixes: List<String> = listOf(
    "", "", "", "", "", "", "", "", "", "", "", "", "",
    "", "", "", "", "", "", "", "", "", "", "", "", ""
)

internal fun parseRecipeLibrarySearchQuery(input: String): RecipeLibrarySearchQuery {
    val trimmed = input.trim()
    if (trimmed.isNotEmpty() && explicitIngredientSeparators.containsMatchIn(trimmed)) {
        val naturalLanguageMarkers = listOf(
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""
        )
        val normalized = trimmed.lowercase()
        val looksLikeNaturalLanguage = naturalLanguageMarkers.any { normalized.contains(it) } ||
            ingredientSentencePunctuation.containsMatchIn(trimmed)
        if (looksLikeNaturalLanguage) return RecipeLibrarySearchQuery.Keyword(trimmed)

        val terms = trimmed
            .split(*charArrayOf())
            .map(String::trim)
            .filter { it.isNotEmpty() && it.length <= 30 }
            .distinctBy { it.lowercase() }
            .take(20)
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
    val recipesById = recipes.associateBy { it.id }
    val orderedById = savedIds.filter { it in recipesById }.distinct()
    val orderedIdSet = orderedById.toSet()
    val newestFirst = recipes
        .filter { it.id !in orderedIdSet }
        .sortedWith(compareByDescending<Recipe> { it.addedAt }.thenBy { it.id })
    return newestFirst + orderedById.mapNotNull(recipesById::get)
}

internal fun isForeignSharedRecipe(recipe: Recipe, currentUserId: String?): Boolean =
    recipe.ownerUserId != null && recipe.ownerUserId != currentUserId

private fun recipeCookbookIds(recipe: Recipe): List<String> =
    recipe.cookbookIdsJson
        ?.let { payload ->
            runCatching {
                Json.decodeFromString(ListSerializer(String.serializer()), payload)
            }.getOrDefault(emptyList())
        }
        ?: emptyList()

internal fun recipeIngredients(recipe: Recipe): List<Ingredient> =
    recipe.ingredientsJson
        ?.let { payload ->
            runCatching {
                Json.decodeFromString(ListSerializer(Ingredient.serializer()), payload)
            }.getOrDefault(emptyList())
        }
        ?: emptyList()

private fun recipeSteps(recipe: Recipe): List<Step> =
    recipe.stepsJson
        ?.let { payload ->
            runCatching {
                Json.decodeFromString(ListSerializer(Step.serializer()), payload)
            }.getOrDefault(emptyList())
        }
        ?: emptyList()

private fun String?.normalizedIdentity(): String? =
    this?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }

private fun importedPickerIdentity(recipe: Recipe): ImportedPickerIdentity? {
    val sourceUrl = recipe.sourceUrl.normalizedIdentity() ?: return null
    val title = recipe.title.normalizedIdentity() ?: return null
    return ImportedPickerIdentity(sourceUrl = sourceUrl, title = title)
}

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

private fun Recipe.isOwnedBy(currentUserId: String?): Boolean =
    ownerUserId == null || ownerUserId == currentUserId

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

    val currentCookbooks = recipeCookbookIds(current).size
    val candidateCookbooks = recipeCookbookIds(candidate).size
    if (currentCookbooks != candidateCookbooks) return currentCookbooks > candidateCookbooks

    return current.addedAt > candidate.addedAt
}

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

private fun collapseEquivalentImportedRecipes(
    recipes: List<Recipe>,
    currentUserId: String?,
    preferredRecipeIds: Set<String> = emptySet()
): List<Recipe> {
    val keptIds = mutableSetOf<String>()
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
    return recipes.filter { it.id in keptIds }
}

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
    if (currentUserId == null) return recipes
    // Foreign originals that the user has forked are hidden in favour of the fork.
    val forkedSourceIds = recipes.asSequence()
        .filter { it.isOwnedBy(currentUserId) }
        .mapNotNull { it.forkedFromRecipeId?.trim()?.takeIf(String::isNotEmpty) }
        .toSet()
    val recipesWithoutForkedOriginals = recipes.filterNot { recipe ->
        isForeignSharedRecipe(recipe, currentUserId) && recipe.id in forkedSourceIds
    }
    val exactRecoveryDeduplicated = collapseEquivalentImportedRecipes(
        recipes = recipesWithoutForkedOriginals,
        currentUserId = currentUserId
    )
    return collapseSharedImportVariants(exactRecoveryDeduplicated, currentUserId)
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
    if (currentUserId == null) return if (cookbook.ownerUserId == null) recipes else emptyList()
    val visibleRecipes = if (cookbook.ownerUserId == null || cookbook.ownerUserId == currentUserId) {
        recipes
    } else {
        recipes.filter { recipe ->
            isInCookbook(recipe, cookbook) || recipe.isOwnedBy(currentUserId)
        }
    }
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

internal fun officialRecipeIds(
    cookbooks: List<Cookbook>,
    recipes: List<Recipe> = emptyList()
): Set<String> {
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
    val noAccents = Normalizer.normalize(value, Normalizer.Form.NFKD)
        .replace(Regex(""), "")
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
        ingredient = ingredient.dropLast(it.length).trim()
    }

    ingredient = ingredient
        .replace(Regex(""), " ")
        .split(Regex(""))
        .filter(String::isNotBlank)
        .joinToString(" ")
    if (ingredient.isEmpty()) return null

    ingredient = libraryIngredientAliases[ingredient] ?: ingredient.split(*charArrayOf())
        .joinToString(" ") { part ->
            when {
                part == "tomatoes" -> "tomato"
                part == "potatoes" -> "potato"
                part == "chilies" || part == "chillies" -> "chili"
                part == "leaves" -> "leaf"
                part.length > 3 && part.endsWith("") -> part.dropLast(3) + ""
                part.length > 3 && part.endsWith("") && !part.endsWith("ss") -> part.dropLast(1)
                else -> part
            }
        }
    return NormalizedLibraryIngredient(ingredient)
}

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
    val available = ingredients.mapNotNull(::normalizeLibraryIngredient).distinctBy { it.canonical }
    if (available.isEmpty()) return emptyList()

    return recipes.mapNotNull { recipe ->
        val required = recipeIngredients(recipe).mapNotNull { ingredient ->
            normalizeLibraryIngredient(ingredient.name)?.let { normalized ->
                ingredient.name.trim() to normalized
            }
        }
        if (required.isEmpty()) return@mapNotNull null

        val usedAvailable = mutableSetOf<Int>()
        val matched = mutableListOf<String>()
        val missing = mutableListOf<String>()

        required.forEach { (displayName, requirement) ->
            val exact = available.indices.firstOrNull { index ->
                index !in usedAvailable && available[index].canonical == requirement.canonical
            }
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
        val availabilityScore = usedAvailable.size.toDouble() / available.size
        val recipeScore = matched.size.toDouble() / required.size
        RecipeRecommendation(
            id = recipe.id,
            title = recipe.title,
            reason = recipe.desc.orEmpty(),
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
