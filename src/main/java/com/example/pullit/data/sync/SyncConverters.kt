/*
 * Maps each synced entity between its remote row form and its local model, in both directions.
 * Inbound converters turn ISO-8601 text into epoch millis, turn lists and JSON trees into JSON
 * strings, and clear the needsSync flag. Outbound converters parse those strings back into JSON
 * trees or lists, fill a zero updatedAt with the current time, and pick the user id to send.
 * Recipe steps go through parseSteps both ways, so a step's first http(s) image stored in
 * stepImagePaths on upload is merged back into that step's imageUrls on download.
 */
package com.example.pullit.data.sync

import com.example.pullit.data.model.Cookbook
import com.example.pullit.data.model.CookingLog
import com.example.pullit.data.model.GroceryItem
import com.example.pullit.data.model.MealPlanItem
import com.example.pullit.data.model.Recipe
import com.example.pullit.data.model.Step
import com.example.pullit.data.model.StepPhase
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Bidirectional converters between Supabase DTOs and local models.
 */

private val syncJson = Json {
    // encodeDefaults makes the Step list written in toRecipe include properties that still hold
    // their default values.
    ignoreUnknownKeys = true
    encodeDefaults = true
}

/**
 * Being a getter, each access builds a new formatter, so no SimpleDateFormat instance is shared
 * between concurrent callers. The UTC zone matches the literal 'Z' suffix.
 */
private val iso8601Formatter: SimpleDateFormat
    get() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

/**
 * The output always has three millisecond digits: epochMillis 1500 gives text ending in
 * ":01.500Z".
 */
fun formatSupabaseDate(epochMillis: Long): String = iso8601Formatter.format(Date(epochMillis))

/**
 * No zone is set here, so day strings are read and written in the device's default time zone,
 * unlike the UTC timestamp formatter above.
 */
private val syncDayFormatter: SimpleDateFormat
    get() = SimpleDateFormat("yyyy-MM-dd", Locale.US)

private fun formatSupabaseDay(epochMillis: Long?): String? =
    epochMillis?.let { syncDayFormatter.format(Date(it)) }

/**
 * A blank string gives null. Text that does not parse also gives null, because runCatching absorbs
 * the ParseException. A parsed day maps to local midnight.
 */
private fun parseSupabaseDay(raw: String?): Long? {
    if (raw.isNullOrBlank()) return null
    return runCatching { syncDayFormatter.parse(raw)?.time }.getOrNull()
}

/**
 * Returns the first parse that succeeds over every candidate and pattern pair, in order. If none
 * succeeds, it returns null instead of throwing.
 */
fun parseSupabaseDate(raw: String?): Long? {
    if (raw.isNullOrBlank()) return null
    // A value with a space between the date and the time is tried as is first, then with the first
    // space replaced by 'T'.
    val candidates = buildList {
        add(raw)
        if (raw.contains(' ')) {
            add(raw.replaceFirst(' ', 'T'))
        }
    }
    // The literal-Z forms come first. The XXX forms accept offsets such as "+02:00", and the
    // single-X forms accept short ones such as "+02".
    val patterns = listOf(
        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
        "yyyy-MM-dd'T'HH:mm:ss'Z'",
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd'T'HH:mm:ss.SSSX",
        "yyyy-MM-dd'T'HH:mm:ssX"
    )
    for (candidate in candidates) {
        for (pattern in patterns) {
            // A new UTC formatter is built for each attempt. runCatching turns a mismatch into
            // null, so the loop moves on to the next pattern.
            val parsed = runCatching {
                SimpleDateFormat(pattern, Locale.US).apply {
                    timeZone = TimeZone.getTimeZone("UTC")
                }.parse(candidate)?.time
            }.getOrNull()
            if (parsed != null) return parsed
        }
    }
    return null
}

/**
 * Null, blank or malformed JSON text becomes null rather than an exception, so one bad local field
 * does not stop an upload.
 */
private fun String?.toJsonElementOrNull(): JsonElement? =
    if (isNullOrBlank()) null else runCatching { syncJson.parseToJsonElement(this) }.getOrNull()

private fun JsonElement?.toJsonStringOrNull(): String? = this?.toString()

/**
 * Accepts only a JSON array. Anything else, including null, gives an empty list. Entries that are
 * not objects are dropped.
 */
private fun parseSteps(element: JsonElement?): List<Step> {
    val arr = element as? JsonArray ?: return emptyList()
    return arr.mapNotNull { item ->
        val obj = item as? JsonObject ?: return@mapNotNull null
        // The order may be a JSON number or a numeric string, since the primitive's content is
        // read either way. An entry without a usable integer order is skipped.
        val order = (obj["order"] as? JsonPrimitive)?.content?.toIntOrNull()
            ?: return@mapNotNull null
        // Phase matching trims and ignores case, and unknown values become null. Images are
        // collected from the imageUrls array first, then from the first single key present among
        // imagePath, image_path, imageUrl and image_url, skipping a blank value. distinct keeps
        // the first copy: {"order":"2","imageUrls":["a"],"image_url":"a"} gives order 2 with
        // imageUrls ["a"].
        Step(
            order = order,
            instruction = (obj["instruction"] as? JsonPrimitive)?.content.orEmpty(),
            phase = when ((obj["phase"] as? JsonPrimitive)?.content?.trim()?.lowercase()) {
                "preparation" -> StepPhase.PREPARATION
                "cooking" -> StepPhase.COOKING
                else -> null
            },
            imageUrls = buildList {
                (obj["imageUrls"] as? JsonArray)?.forEach { img ->
                    (img as? JsonPrimitive)?.content?.let(::add)
                }
                (obj["imagePath"] ?: obj["image_path"] ?: obj["imageUrl"] ?: obj["image_url"])
                    .let { it as? JsonPrimitive }
                    ?.content
                    ?.takeIf { it.isNotBlank() }
                    ?.let(::add)
            }.distinct()
        )
    }
}

// ---------------------------------------------------------------------------
// Recipe
// ---------------------------------------------------------------------------
fun SupabaseRecipe.toRecipe(): Recipe = Recipe(
    id = id,
    title = title,
    imageUrl = imageUrl,
    videoUrl = videoUrl,
    desc = description,
    cookTime = cookTime,
    calories = calories,
    servings = servings ?: 2,
    nutritionJson = nutrition.toJsonStringOrNull(),
    ingredientsJson = ingredients.toJsonStringOrNull(),
    stepsJson = run {
        val parsed = parseSteps(steps)
        // When no step parses and the row has no step image map, the remote steps JSON is kept
        // verbatim.
        if (parsed.isEmpty() && stepImagePaths.isNullOrEmpty()) {
            steps.toJsonStringOrNull()
        } else {
            val merged = parsed.map { step ->
                val path = stepImagePaths?.get(step.order.toString())
                // The remote path is put in front unless the step already lists it. For step 1
                // with ["local"] and map {"1": P}, the result is [P, "local"].
                if (path != null && !step.imageUrls.contains(path)) {
                    step.copy(imageUrls = (listOf(path) + step.imageUrls).distinct())
                } else step
            }
            // If encoding fails, the raw remote steps JSON is stored instead.
            runCatching { syncJson.encodeToString(ListSerializer(Step.serializer()), merged) }
                .getOrNull() ?: steps.toJsonStringOrNull()
        }
    },
    sourceUrl = sourceUrl,
    transcription = transcription,
    labelsJson = labels.toJsonStringOrNull(),
    createdAt = parseSupabaseDate(createdAt) ?: System.currentTimeMillis(),
    addedAt = parseSupabaseDate(addedAt) ?: System.currentTimeMillis(),
    favorited = favorited ?: false,
    coverImagePath = coverImagePath,
    galleryUrlsJson = galleryUrls?.let { JsonArray(it.map { url -> JsonPrimitive(url) }).toString() },
    originalText = originalText,
    originalImagePath = originalImagePath,
    originalImagePathsJson = originalImagePaths?.takeIf { it.isNotEmpty() }
        ?.let { JsonArray(it.map { path -> JsonPrimitive(path) }).toString() },
    groupId = groupId,
    ownerUserId = userId,
    forkedFromRecipeId = forkedFromRecipeId,
    needsSync = false,
    updatedAt = parseSupabaseDate(updatedAt) ?: 0L
)

/**
 * The userId argument replaces the recipe's own owner id. For step images, gallery and original
 * images, only http(s) paths are sent, and local ones are dropped. stepImagePaths holds each
 * step's first remote image keyed by its order, and becomes null when no step has one. An empty
 * originalImagePaths list also becomes null. An updatedAt of zero or less is sent as the current
 * time.
 */
fun Recipe.toSupabase(userId: String): SupabaseRecipe = SupabaseRecipe(
    id = id,
    userId = userId,
    groupId = groupId,
    title = title,
    imageUrl = imageUrl,
    videoUrl = videoUrl,
    description = desc,
    cookTime = cookTime,
    calories = calories,
    servings = servings,
    nutrition = nutritionJson.toJsonElementOrNull(),
    ingredients = ingredientsJson.toJsonElementOrNull(),
    steps = stepsJson.toJsonElementOrNull(),
    sourceUrl = sourceUrl,
    transcription = transcription,
    labels = labelsJson.toJsonElementOrNull(),
    coverImagePath = coverImagePath,
    // First remote image of each step, keyed by step order
    stepImagePaths = stepsJson?.let { json ->
        parseSteps(runCatching { syncJson.parseToJsonElement(json) }.getOrNull())
            .mapNotNull { step ->
                step.imageUrls.firstOrNull { isRemoteImagePath(it) }?.let { step.order.toString() to it }
            }
            .toMap()
            .takeIf { it.isNotEmpty() }
    },
    galleryUrls = galleryUrlsJson?.let { json ->
        runCatching {
            (syncJson.parseToJsonElement(json) as? JsonArray)
                ?.mapNotNull { (it as? JsonPrimitive)?.contentOrNullSafe() }
                ?.filter { isRemoteImagePath(it) }
        }.getOrNull()
    },
    originalText = originalText,
    originalImagePath = originalImagePath?.takeIf { isRemoteImagePath(it) },
    originalImagePaths = originalImagePathsJson?.let { json ->
        runCatching {
            (syncJson.parseToJsonElement(json) as? JsonArray)
                ?.mapNotNull { (it as? JsonPrimitive)?.contentOrNullSafe() }
                ?.filter { isRemoteImagePath(it) }
        }.getOrNull()
    }?.takeIf { it.isNotEmpty() },
    forkedFromRecipeId = forkedFromRecipeId,
    favorited = favorited,
    createdAt = formatSupabaseDate(createdAt),
    addedAt = formatSupabaseDate(addedAt),
    updatedAt = formatSupabaseDate(if (updatedAt > 0) updatedAt else System.currentTimeMillis())
)

private fun isRemoteImagePath(path: String): Boolean =
    path.startsWith("https://") || path.startsWith("http://")

/**
 * String primitives are returned even when empty. Other primitives, such as the number 5, give
 * their text ("5") only when it is not blank.
 */
private fun JsonPrimitive.contentOrNullSafe(): String? =
    if (isString) content else content.takeIf { it.isNotBlank() }

// ---------------------------------------------------------------------------
// Cookbook
// ---------------------------------------------------------------------------
fun SupabaseCookbook.toCookbook(): Cookbook = Cookbook(
    id = id,
    title = title,
    tagsJson = JsonArray(tags.map { JsonPrimitive(it) }).toString(),
    ownerUserId = userId,
    needsSync = false,
    updatedAt = parseSupabaseDate(updatedAt) ?: 0L
)

fun Cookbook.toSupabase(userId: String): SupabaseCookbook {
    // A null or malformed tag string gives an empty list. A non-string entry such as 3 becomes
    // "3".
    val tags = tagsJson?.let { json ->
        runCatching {
            (syncJson.parseToJsonElement(json) as? JsonArray)
                ?.mapNotNull { (it as? JsonPrimitive)?.contentOrNullSafe() }
        }.getOrNull()
    } ?: emptyList()
    // createdAt and updatedAt are both sent as this single timestamp.
    val updatedAtIso = formatSupabaseDate(if (updatedAt > 0) updatedAt else System.currentTimeMillis())
    return SupabaseCookbook(
        id = id,
        userId = userId,
        title = title,
        tags = tags,
        createdAt = updatedAtIso,
        updatedAt = updatedAtIso
    )
}

// ---------------------------------------------------------------------------
// MealPlanItem
// ---------------------------------------------------------------------------
fun SupabaseMealPlanItem.toMealPlanItem(): MealPlanItem? {
    // A blank recipe id and a whitespace-only note both count as absent.
    val normalizedRecipeId = recipeId?.takeIf { it.isNotBlank() }
    val normalizedNote = note?.trim()?.takeIf { it.isNotEmpty() }
    // An entry needs either a recipe or a note
    if (normalizedRecipeId == null && normalizedNote == null) return null
    // Missing servings default to 1. A missing or unreadable date stays null, and a missing
    // addedAt becomes the current time.
    return MealPlanItem(
        id = id,
        recipeId = normalizedRecipeId,
        note = normalizedNote,
        servings = servings ?: 1,
        addedAt = parseSupabaseDate(addedAt) ?: System.currentTimeMillis(),
        date = parseSupabaseDay(date),
        mealType = mealType,
        groupId = groupId,
        createdByUserId = createdByUserId,
        needsSync = false,
        updatedAt = parseSupabaseDate(updatedAt) ?: 0L
    )
}

fun MealPlanItem.toSupabase(userId: String): SupabaseMealPlanItem {
    val normalizedRecipeId = recipeId?.takeIf { it.isNotBlank() }
    // A personal entry is sent under the caller's id, with createdByUserId and updatedAt left
    // null. A group entry is sent under its creator, falling back to the caller, and always
    // carries an updatedAt.
    return SupabaseMealPlanItem(
        id = id,
        userId = if (groupId == null) userId else createdByUserId ?: userId,
        recipeId = normalizedRecipeId,
        note = normalizedNote,
        servings = servings,
        addedAt = formatSupabaseDate(addedAt),
        date = formatSupabaseDay(date),
        mealType = mealType,
        groupId = groupId,
        createdByUserId = if (groupId == null) null else createdByUserId ?: userId,
        updatedAt = if (groupId == null) null else formatSupabaseDate(if (updatedAt > 0) updatedAt else System.currentTimeMillis())
    )
}

// ---------------------------------------------------------------------------
// GroceryItem
// ---------------------------------------------------------------------------
fun SupabaseGroceryItem.toGroceryItem(): GroceryItem = GroceryItem(
    id = id,
    name = name,
    amount = amount,
    checked = checked,
    category = category,
    fromRecipesJson = JsonArray(fromRecipes.map { JsonPrimitive(it) }).toString(),
    groupId = groupId,
    createdByUserId = createdByUserId,
    needsSync = false,
    updatedAt = 0L
)

fun GroceryItem.toSupabase(userId: String): SupabaseGroceryItem {
    // A null or unreadable recipe list is sent as an empty list, not null.
    val fromRecipes = fromRecipesJson?.let { json ->
        runCatching {
            (syncJson.parseToJsonElement(json) as? JsonArray)
                ?.mapNotNull { (it as? JsonPrimitive)?.contentOrNullSafe() }
        }.getOrNull()
    } ?: emptyList()
    // User ids follow the same rule as meal plan items: the caller for personal items, and the
    // creator or else the caller for group items.
    return SupabaseGroceryItem(
        id = id,
        userId = if (groupId == null) userId else createdByUserId ?: userId,
        name = name,
        amount = amount,
        checked = checked,
        category = category,
        fromRecipes = fromRecipes,
        groupId = groupId,
        createdByUserId = if (groupId == null) null else createdByUserId ?: userId
    )
}

// ---------------------------------------------------------------------------
// CookingLog
// ---------------------------------------------------------------------------
fun SupabaseCookingLog.toCookingLog(): CookingLog = CookingLog(
    id = id,
    userId = userId,
    recipeId = recipeId,
    note = note,
    nextReminder = nextReminder,
    ratingRaw = rating,
    actualMinutes = actualDurationMinutes,
    actualServings = actualServings,
    cookedAt = parseSupabaseDate(cookedAt) ?: System.currentTimeMillis(),
    photoPathsJson = JsonArray(photoPaths.map { JsonPrimitive(it) }).toString(),
    needsSync = false,
    updatedAt = parseSupabaseDate(updatedAt) ?: 0L
)

fun CookingLog.toSupabase(userId: String): SupabaseCookingLog {
    // A null or malformed photo list is sent as an empty list.
    val photos = photoPathsJson?.let { json ->
        runCatching {
            (syncJson.parseToJsonElement(json) as? JsonArray)
                ?.mapNotNull { (it as? JsonPrimitive)?.contentOrNullSafe() }
        }.getOrNull()
    } ?: emptyList()
    // The log's own userId takes precedence over the caller's. Only when it is null is the
    // argument used.
    return SupabaseCookingLog(
        id = id,
        userId = this.userId ?: userId,
        recipeId = this.recipeId,
        cookedAt = formatSupabaseDate(cookedAt),
        rating = ratingRaw,
        note = note,
        nextReminder = nextReminder,
        actualDurationMinutes = actualMinutes,
        actualServings = actualServings,
        photoPaths = photos,
        updatedAt = formatSupabaseDate(if (updatedAt > 0) updatedAt else System.currentTimeMillis())
    )
}

// ---------------------------------------------------------------------------
// CookbookRecipe join table
// ---------------------------------------------------------------------------
fun List<SupabaseCookbookRecipe>.toJoinMap(): Map<String, List<String>> {
    // Groups recipe ids under their cookbook id, keeping input order and any duplicates.
    // [(A,r1),(B,r2),(A,r3)] gives {A:[r1,r3], B:[r2]}, and an empty list gives an empty map.
    val result = mutableMapOf<String, MutableList<String>>()
    for (link in this) {
        result.getOrPut(link.cookbookId) { mutableListOf() }.add(link.recipeId)
    }
    return result
}
