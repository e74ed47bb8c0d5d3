/*
 * Converts stored Recipe entities to and from a portable JSON package with embedded base64 images,
 * and also reads an older ZIP layout on import. On export, exportRecipes passes each Recipe
 * through toFileData, which decodes the compact JSON columns with androidJson, turns nutrition
 * strings into numbers and turns image paths into base64 through the caller's resolver, and then
 * the pretty json instance writes the result. On import, importRecipes sniffs the bytes and sends
 * ZIPs to importLegacyZip; otherwise it decodes RecipeFile objects, and toRecipe rebuilds the JSON
 * columns, hands decoded images to imageWriter and stamps a fresh id and timestamps. Decode
 * failures surface as InvalidRecipePackageException, and every imported recipe is marked
 * needsSync.
 */
package com.example.pullit.service

import com.example.pullit.data.model.Ingredient
import com.example.pullit.data.model.NullableStepPhaseSerializer
import com.example.pullit.data.model.Nutrition
import com.example.pullit.data.model.Recipe
import com.example.pullit.data.model.RecipeLabels
import com.example.pullit.data.model.Step
import com.example.pullit.data.model.StepPhase
import java.io.ByteArrayInputStream
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.zip.ZipInputStream
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Encodes/decodes the portable [RecipeFile] format. A file holds one
 * recipe (`{ … }`) or an array of recipes (`[ … ]`).
 *
 * "Validate" isn't a distinct code path: decoding the archive with
 * [importRecipes] either succeeds or throws [InvalidRecipePackageException].
 */
object RecipePackageCodec {

    /**
     * Written into every exported RecipeFile, and also the default when a decoded file omits the
     * version field.
     */
    const val PACKAGE_VERSION = 1

    /**
     * Pretty-printed for human readability, but still valid JSON —
     * [importRecipes] decodes compact, single-line, or array input the
     * same way. Defaults and nulls are always written out explicitly.
     */
    private val json = Json {
        // Lets files that carry fields this model doesn't know still decode instead of failing the
        // whole import.
        ignoreUnknownKeys = true
        encodeDefaults = true
        prettyPrint = true
        explicitNulls = true
    }

    /**
     * Compact, single-line form used for the JSON strings stored on [Recipe]
     * (ingredients, steps, nutrition, labels, gallery).
     */
    private val androidJson = Json {
        // Also tolerant of unknown keys, so stored columns written with extra fields still decode
        // in toFileData and importLegacyZip.
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    /**
     * A getter builds a fresh SimpleDateFormat on each access, because SimpleDateFormat keeps
     * mutable parse state and is not thread-safe to share.
     */
    private val isoFormatter: SimpleDateFormat
        get() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }

    /**
     * The pattern has no millisecond field, so sub-second precision is dropped: 1500 ms and 1000
     * ms format to the same string.
     */
    private fun epochToIso(epochMillis: Long): String =
        isoFormatter.format(Date(epochMillis))

    /**
     * Tries the patterns in order and returns the first that parses: a plain "Z" timestamp, then
     * one with milliseconds, then numeric offsets such as "+02:00" via XXX. Null or blank input,
     * or no match, gives null so toRecipe can fall back to the current time.
     */
    private fun parseIso(s: String?): Long? {
        if (s.isNullOrBlank()) return null
        for (patternStr in listOf(
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        )) {
            // parse throws ParseException on a mismatch, and runCatching turns that into null so
            // the next pattern gets a try.
            val millis = runCatching {
                SimpleDateFormat(patternStr, Locale.US)
                    .apply { timeZone = TimeZone.getTimeZone("UTC") }
                    .parse(s)?.time
            }.getOrNull()
            if (millis != null) return millis
        }
        return null
    }

    // -------------------------------------------------------------------
    // Nutrition numeric coercion
    // -------------------------------------------------------------------

    /**
     * [Nutrition] stores every macro as a String. A whole number is rendered
     * without a trailing `.0` (e.g. 36.0 -> "36"), a zero becomes an empty
     * string, and fractional values like 97.5 are kept as-is.
     */
    private fun cleanStr(value: Double): String = when {
        // Zero maps to an empty string, so a macro that was missing on export (exported as 0.0)
        // comes back empty rather than as "0".
        value == 0.0 -> ""
        // Detects whole numbers so that, for example, -2.0 becomes "-2" instead of Double's
        // "-2.0".
        value % 1.0 == 0.0 -> value.toLong().toString()
        else -> value.toString()
    }

    /**
     * Pulls the first numeric value out of a nutrition string like "36.0g",
     * "36g carbs", or "97.5"; 0.0 when there is none.
     */
    private fun parseNum(s: String?): Double =
        Regex("-?\\d+(\\.\\d+)?").find(s ?: "")?.value?.toDoubleOrNull() ?: 0.0

    // -------------------------------------------------------------------
    // Image <-> base64
    // -------------------------------------------------------------------

    private fun ByteArray.toBase64(): String =
        Base64.getEncoder().encodeToString(this)

    /**
     * Accepts either a full data URI or a bare base64 payload; only the text after the "base64,"
     * marker is decoded.
     */
    private fun String.decodeBase64OrNull(): ByteArray? {
        if (isBlank()) return null
        // missingDelimiterValue = this means a string without the marker is decoded whole, which
        // is how the bare payloads in RecipeFileData are read.
        val payload = substringAfter("base64,", missingDelimiterValue = this).trim()
        // Invalid base64 makes the decoder throw IllegalArgumentException, so it is reported as
        // null instead of aborting the export or import.
        return runCatching { Base64.getDecoder().decode(payload) }.getOrNull()
    }

    /**
     * The MIME type is always image/jpeg, whatever format the bytes actually hold.
     */
    private fun String.asDataImageUri(): String =
        "data:image/jpeg;base64,$this"

    /**
     * Walks paths in order and returns the base64 of the first one that yields bytes. toFileData
     * passes coverImagePath before imageUrl, so the local cover wins when both resolve; null means
     * no path produced an image.
     */
    private fun firstEmbeddedImage(
        paths: List<String?>,
        imageDataResolver: (String) -> ByteArray?,
    ): String? {
        // Null and blank entries are skipped, so a recipe with no cover path still falls through
        // to imageUrl.
        for (path in paths) {
            if (path.isNullOrBlank()) continue
            // A data URI that fails to decode is still handed to the resolver.
            if (path.startsWith("data:image/")) {
                // Re-encoding the decoded bytes strips the "data:…;base64," prefix, so the
                // exported value is always a bare payload.
                path.decodeBase64OrNull()?.let { return it.toBase64() }
            }
            // Non-data paths, and data URIs that failed to decode, go to the caller's resolver;
            // the default resolver in exportRecipes returns null, so only inline data URIs get
            // embedded.
            imageDataResolver(path)?.let { return it.toBase64() }
        }
        return null
    }

    /**
     * Unlike firstEmbeddedImage, this keeps every path that yields bytes, in the original order,
     * and drops the rest. A data URI that fails to decode is dropped here and never passed to the
     * resolver.
     */
    private fun embeddedImages(
        paths: List<String>,
        imageDataResolver: (String) -> ByteArray?,
    ): List<String> = paths.mapNotNull { path ->
        when {
            path.isBlank() -> null
            path.startsWith("data:image/") -> path.decodeBase64OrNull()?.toBase64()
            else -> imageDataResolver(path)?.toBase64()
        }
    }

    /** Galleries are stored as a JSON-encoded list of path strings.
     *  Tolerates empty/unparsable input by returning an empty list, and
     *  drops blank entries. */
    private fun parsePathList(raw: String?): List<String> {
        // Null and blank columns short-circuit before any JSON parsing.
        if (raw.isNullOrBlank()) return emptyList()
        // Parsed as a bare list of strings; a column holding any other JSON shape fails to parse
        // and yields an empty gallery.
        return runCatching { androidJson.decodeFromString<List<String>>(raw) }
            .getOrElse { emptyList() }
            .filter { it.isNotBlank() }
    }

    // -------------------------------------------------------------------
    // Recipe -> file-format DTO
    // -------------------------------------------------------------------

    private fun toFileData(
        recipe: Recipe,
        imageDataResolver: (String) -> ByteArray?,
    ): RecipeFileData {
        // A missing or unparsable ingredients column becomes an empty list, so export never fails
        // on a corrupt column.
        val ings = recipe.ingredientsJson
            ?.let { runCatching { androidJson.decodeFromString<List<Ingredient>>(it) }.getOrNull() }
            ?: emptyList()
        // Steps follow the same rule: bad JSON exports as no steps at all.
        val stps = recipe.stepsJson
            ?.let { runCatching { androidJson.decodeFromString<List<Step>>(it) }.getOrNull() }
            ?: emptyList()
        // Nutrition and labels stay null when absent or unparsable, so the exported fields are
        // written as explicit nulls.
        val nut = recipe.nutritionJson
            ?.let { runCatching { androidJson.decodeFromString<Nutrition>(it) }.getOrNull() }
        // Same null fallback for labels.
        val lbl = recipe.labelsJson
            ?.let { runCatching { androidJson.decodeFromString<RecipeLabels>(it) }.getOrNull() }

        // Maps the decoded columns into the file DTO; createdAt falls back to the export time when
        // the stored value is zero or negative.
        return RecipeFileData(
            title = recipe.title,
            description = recipe.desc,
            cookTime = recipe.cookTime,
            servings = recipe.servings,
            nutrition = nut?.let {
                // parseNum keeps only the first number, so units are lost: "36g" exports as 36.0,
                // which cleanStr turns back into "36" on import.
                RecipeFileNutrition(
                    calories = parseNum(it.calories),
                    protein = parseNum(it.protein),
                    fat = parseNum(it.fat),
                    carbs = parseNum(it.carbs),
                )
            },
            coverImage = firstEmbeddedImage(listOf(recipe.coverImagePath, recipe.imageUrl), imageDataResolver),
            // Every gallery photo is embedded, not just the first.
            galleryImages = embeddedImages(parsePathList(recipe.galleryUrlsJson), imageDataResolver),
            ingredients = ings.map { RecipeFileIngredient(it.name, it.amount, it.section) },
            steps = stps.map { s ->
                RecipeFileStep(
                    order = s.order,
                    instruction = s.instruction,
                    phase = s.phase,
                    image = firstEmbeddedImage(s.imageUrls, imageDataResolver),
                )
            },
            labels = lbl?.let {
                // Labels are copied field by field; tags default to an empty list when absent from
                // the stored JSON.
                RecipeFileLabels(cuisine = it.cuisine, mealType = it.mealType, tags = it.tags)
            },
            sourceUrl = recipe.sourceUrl,
            createdAt = epochToIso(if (recipe.createdAt > 0) recipe.createdAt else System.currentTimeMillis()),
        )
    }

    // -------------------------------------------------------------------
    // File-format DTO -> Recipe
    // -------------------------------------------------------------------

    private fun toRecipe(
        file: RecipeFileData,
        imageWriter: (ByteArray, String) -> String?,
    ): Recipe {
        // One timestamp is shared so that addedAt, updatedAt and a missing createdAt all come out
        // equal.
        val now = System.currentTimeMillis()

        // Each Double goes back through cleanStr, so 0.0 values become empty strings in the stored
        // Nutrition.
        val nutJson = file.nutrition?.let {
            androidJson.encodeToString(
                Nutrition(
                    calories = cleanStr(it.calories),
                    protein = cleanStr(it.protein),
                    fat = cleanStr(it.fat),
                    carbs = cleanStr(it.carbs),
                )
            )
        }

        // A cover that fails to decode is dropped, leaving coverPath null. When the writer returns
        // null, the original string is kept inline as a data URI. The !! cannot throw because this
        // branch runs only when coverImage decoded. The second imageWriter argument is a name
        // hint: "cover" here, "gallery-" plus a 1-based index for gallery entries, and "step-"
        // plus the step order below.
        val coverPath = file.coverImage?.decodeBase64OrNull()
            ?.let { bytes -> imageWriter(bytes, "cover") ?: file.coverImage!!.asDataImageUri() }

        // Each gallery entry is decoded and written on its own; entries that
        // fail to decode are skipped.
        val galleryPaths = file.galleryImages
            .mapIndexedNotNull { index, encoded ->
                encoded.decodeBase64OrNull()?.let { bytes ->
                    imageWriter(bytes, "gallery-${index + 1}") ?: encoded.asDataImageUri()
                }
            }
            .distinct()
            .takeIf { it.isNotEmpty() }

        // Always encoded, so an empty ingredient list is stored as "[]" rather than null.
        val ingJson = androidJson.encodeToString(
            file.ingredients.map { Ingredient(it.name, it.amount, it.section) }
        )

        // Each step carries at most one image. Two steps with the same order pass the same name
        // hint to imageWriter.
        val stepsJson = androidJson.encodeToString(
            file.steps.map { s ->
                val stepPath = s.image?.decodeBase64OrNull()
                    ?.let { bytes -> imageWriter(bytes, "step-${s.order}") ?: s.image!!.asDataImageUri() }
                // imageUrls is either empty or holds one path, because listOfNotNull drops a step
                // image that failed to decode.
                Step(
                    order = s.order,
                    instruction = s.instruction,
                    imageUrls = listOfNotNull(stepPath),
                    phase = s.phase,
                )
            }
        )

        // A file without labels leaves labelsJson null rather than storing an empty object.
        val labelsJson = file.labels?.let {
            androidJson.encodeToString(
                RecipeLabels(cuisine = it.cuisine, mealType = it.mealType, tags = it.tags)
            )
        }

        // A random UUID is used, so importing the same file twice yields two distinct recipes.
        // coverPath fills both imageUrl and coverImagePath, and the gallery column stays null when
        // no entry survived decoding.
        return Recipe(
            id = UUID.randomUUID().toString(),
            title = file.title,
            imageUrl = coverPath,
            desc = file.description,
            cookTime = file.cookTime,
            servings = file.servings,
            nutritionJson = nutJson,
            ingredientsJson = ingJson,
            stepsJson = stepsJson,
            sourceUrl = file.sourceUrl,
            labelsJson = labelsJson,
            createdAt = parseIso(file.createdAt) ?: now,
            addedAt = now,
            coverImagePath = coverPath,
            galleryUrlsJson = galleryPaths?.let { androidJson.encodeToString(it) },
            needsSync = true,
            updatedAt = now,
        )
    }

    // -------------------------------------------------------------------
    // Legacy .pullit ZIP import
    // -------------------------------------------------------------------

    /** Shape of the `recipes.json` entries inside a legacy `.pullit` ZIP. */
    @Serializable
    private data class LegacyRecipeDto(
        val id: String,
        val title: String,
        val imageUrl: String? = null,
        val videoUrl: String? = null,
        val desc: String? = null,
        val cookTime: String? = null,
        val calories: String? = null,
        val servings: Int = 2,
        val nutritionJson: String? = null,
        val ingredientsJson: String? = null,
        val stepsJson: String? = null,
        val sourceUrl: String? = null,
        val transcription: String? = null,
        val labelsJson: String? = null,
        val createdAt: Long = 0L,
        val addedAt: Long = 0L,
        val favorited: Boolean = false,
        val cookbookIdsJson: String? = null,
        val coverImagePath: String? = null,
        val galleryUrlsJson: String? = null,
    )

    // -------------------------------------------------------------------
    // File DTOs
    // -------------------------------------------------------------------

    @Serializable
    data class RecipeFile(
        val version: Int = PACKAGE_VERSION,
        val exportedAt: String,
        val recipe: RecipeFileData,
    )

    /**
     * title and createdAt have no defaults, so a file missing either fails decoding and
     * importRecipes throws InvalidRecipePackageException.
     */
    @Serializable
    data class RecipeFileData(
        val title: String,
        val description: String? = null,
        val cookTime: String? = null,
        val servings: Int = 2,
        val nutrition: RecipeFileNutrition? = null,
        val coverImage: String? = null,
        // Base64-encoded gallery images.
        val galleryImages: List<String> = emptyList(),
        val ingredients: List<RecipeFileIngredient> = emptyList(),
        val steps: List<RecipeFileStep> = emptyList(),
        val labels: RecipeFileLabels? = null,
        val sourceUrl: String? = null,
        val createdAt: String,
    )

    /**
     * Numbers here are plain Doubles; a field omitted from the file defaults to 0.0, which imports
     * as an empty string.
     */
    @Serializable
    data class RecipeFileNutrition(
        val calories: Double = 0.0,
        val protein: Double = 0.0,
        val fat: Double = 0.0,
        val carbs: Double = 0.0,
    )

    /**
     * amount defaults to an empty string, so ingredients with only a name still decode.
     */
    @Serializable
    data class RecipeFileIngredient(
        val name: String,
        val amount: String = "",
        val section: String? = null,
    )

    /**
     * order and instruction are required; phase is decoded through NullableStepPhaseSerializer and
     * may be absent.
     */
    @Serializable
    data class RecipeFileStep(
        val order: Int,
        val instruction: String,
        @Serializable(with = NullableStepPhaseSerializer::class)
        val phase: StepPhase? = null,
        val image: String? = null,
    )

    /**
     * Missing tags decode as an empty list.
     */
    @Serializable
    data class RecipeFileLabels(
        val cuisine: String? = null,
        val mealType: String? = null,
        val tags: List<String> = emptyList(),
    )

    // -------------------------------------------------------------------
    // Public API
    // -------------------------------------------------------------------

    /**
     * Serializes [recipes] to `.pullitrecipe` bytes. One recipe produces a
     * single JSON object; multiple recipes produce a JSON array.
     */
    fun exportRecipes(
        recipes: List<Recipe>,
        imageDataResolver: (String) -> ByteArray? = { null },
    ): ByteArray {
        // One timestamp is shared by every file in the batch, so all entries report the same
        // exportedAt.
        val exportedAt = epochToIso(System.currentTimeMillis())
        // Each recipe is converted independently; a resolver returning null only drops that image,
        // never the recipe.
        val files = recipes.map { recipe ->
            RecipeFile(
                version = PACKAGE_VERSION,
                exportedAt = exportedAt,
                recipe = toFileData(recipe, imageDataResolver),
            )
        }
        // Only a list of exactly one produces a bare object. An empty list encodes as "[]", which
        // importRecipes reads back as an empty list.
        val text = if (files.size == 1) json.encodeToString(files.first())
                   else json.encodeToString(files)
        // UTF-8 matches the charset importRecipes uses to decode.
        return text.toByteArray(Charsets.UTF_8)
    }

    /**
     * Parses `.pullitrecipe` bytes into [Recipe] entities. Detects and
     * delegates to the legacy `.pullit` ZIP importer for backwards compat.
     *
     * @param imageWriter Callback that writes decoded image bytes to local
     *   storage and returns the new local path. If it returns null, the
     *   base64 data-URI is kept as the image URL.
     */
    fun importRecipes(
        bytes: ByteArray,
        imageWriter: (ByteArray, String) -> String? = { _, _ -> null },
    ): List<Recipe> {
        // "PK" header => legacy ZIP (.pullit)
        if (bytes.size >= 4
            && bytes[0] == 0x50.toByte() && bytes[1] == 0x4B.toByte()) {
            // The legacy path ignores imageWriter, and image paths are carried over unchanged.
            return importLegacyZip(bytes)
        }

        // Trimming lets leading whitespace or newlines precede the opening bracket or brace.
        val text = String(bytes, Charsets.UTF_8).trim()
        // Anything not starting with "[", including empty input, takes the single-object branch
        // and throws there if it doesn't parse.
        return if (text.startsWith("[")) {
            // Array of recipes
            val files = runCatching { json.decodeFromString<List<RecipeFile>>(text) }.getOrNull()
                ?: throw InvalidRecipePackageException("Malformed .pullitrecipe array")
            // Any one malformed entry fails the whole array decode, so nothing is imported rather
            // than a partial list.
            files.map { toRecipe(it.recipe, imageWriter) }
        } else {
            // Single recipe object
            val file = runCatching { json.decodeFromString<RecipeFile>(text) }.getOrNull()
                ?: throw InvalidRecipePackageException("Not a valid .pullitrecipe file")
            // A single file still returns a one-element list, so callers treat both shapes the
            // same way.
            listOf(toRecipe(file.recipe, imageWriter))
        }
    }

    // -------------------------------------------------------------------
    // Legacy ZIP fallback
    // -------------------------------------------------------------------

    private fun importLegacyZip(bytes: ByteArray): List<Recipe> {
        // Stays null unless an entry named exactly "recipes.json" is found.
        var recipesJson: String? = null
        // Only the archive reading is wrapped here; JSON errors are reported separately below with
        // their own message.
        try {
            // use closes the stream even when reading an entry throws.
            ZipInputStream(ByteArrayInputStream(bytes)).use { zin ->
                var entry = zin.nextEntry
                // Every entry is visited; the loop ends when nextEntry returns null.
                while (entry != null) {
                    // Matches only the root-level name, and a later entry with the same name
                    // overwrites an earlier one.
                    if (entry.name == "recipes.json") {
                        // readBytes reads just the current entry up to its end.
                        recipesJson = String(zin.readBytes(), Charsets.UTF_8)
                    }
                    // Closing the entry moves the stream to the next entry's header.
                    zin.closeEntry()
                    entry = zin.nextEntry
                }
            }
        } catch (e: Exception) {
            // Any failure while reading, such as a corrupt ZIP, is rethrown as the package
            // exception with the original cause attached.
            throw InvalidRecipePackageException("Not a valid .pullitrecipe archive", e)
        }
        // A readable archive without recipes.json is rejected rather than treated as empty.
        val json = recipesJson ?: throw InvalidRecipePackageException("Missing recipes.json in archive")
        // The legacy file must be a JSON array; a bad shape rethrows with the parse error as the
        // cause.
        val recipes = runCatching { androidJson.decodeFromString<List<LegacyRecipeDto>>(json) }
            .getOrElse { throw InvalidRecipePackageException("Malformed recipes.json", it) }

        // Shared so that addedAt, updatedAt and any missing createdAt are identical across every
        // imported recipe.
        val now = System.currentTimeMillis()
        // The legacy id is discarded in favour of a fresh UUID.
        return recipes.map { e ->
            Recipe(
                id = UUID.randomUUID().toString(),
                title = e.title,
                imageUrl = e.imageUrl,
                videoUrl = e.videoUrl,
                desc = e.desc,
                cookTime = e.cookTime,
                calories = e.calories,
                servings = e.servings,
                nutritionJson = e.nutritionJson,
                ingredientsJson = e.ingredientsJson,
                stepsJson = e.stepsJson,
                sourceUrl = e.sourceUrl,
                transcription = e.transcription,
                labelsJson = e.labelsJson,
                createdAt = if (e.createdAt > 0) e.createdAt else now,
                addedAt = now,
                favorited = e.favorited,
                cookbookIdsJson = e.cookbookIdsJson,
                coverImagePath = e.coverImagePath,
                galleryUrlsJson = e.galleryUrlsJson,
                needsSync = true,
                updatedAt = now,
            )
        }
    }

    /**
     * Extends IllegalArgumentException, so callers that catch that type also catch every import
     * failure raised here.
     */
    class InvalidRecipePackageException(message: String, cause: Throwable? = null)
        : IllegalArgumentException(message, cause)
}
