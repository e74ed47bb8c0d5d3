/*
 * PLAIN STAND-IN for the backend's AI endpoints (their paths and shapes are listed at the top of
 * BackendStandIn.kt). No model runs here: each answer is built from the request alone.
 *  - parse-recipe: the first line of the text is the title; lines under an "Ingredients" heading or
 *    starting with a bullet are ingredients (the amount is split off at its number); numbered lines,
 *    lines under a "Steps" heading and the other lines are steps.
 *  - parse-url, parse-xiachufang: the page at the link is fetched; its schema.org Recipe JSON-LD gives the
 *    recipe, else its visible text is read as parse-recipe reads text. A page that cannot be fetched, or
 *    without both ingredients and steps, is a 422 with the reason.
 *  - fetch-xiaohongshu: the page at the link as fetched, and its address after redirects.
 *  - transcribe: no speech is heard here; the title is made from the video link's last path segment.
 *  - recognize-ingredients: the average colour of each quarter of the image names an ingredient
 *    (red: tomato, orange: carrot, yellow: egg, green: lettuce, blue: blueberry, purple: eggplant,
 *    light grey: tofu, dark: mushroom).
 *  - ocr: an image whose bytes are UTF-8 text reads as that text; a picture reads as a recipe of the
 *    ingredients its quarters show, one step per picture.
 *  - suggest-recipes: `count` recipes, each built around one of the given ingredients.
 * A parse, a link, a transcription each count as one import against the weekly quota, once it succeeds.
 */
package com.example.pullit.stubs

import java.awt.Color
import java.io.ByteArrayInputStream
import java.net.HttpURLConnection
import java.net.URI
import java.net.URLDecoder
import java.time.Duration
import java.util.Base64
import java.util.UUID
import javax.imageio.ImageIO
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

internal object AiStandIn {
    private val tasks = HashMap<String, JsonObject>()

    fun route(call: Call): Reply? {
        val p = call.path
        if (call.method == "GET" && p.startsWith("/api/tasks/")) {
            call.requireUser()
            return ok(tasks[p.substringAfterLast('/')] ?: throw Refusal(404, "Task not found"))
        }
        if (call.method != "POST") return null
        val lang = when {
            call.text("language") == "zh-Hant" -> 2
            call.text("language")?.startsWith("zh") == true -> 1
            else -> 0
        }
        return when (p) {
            "/api/parse-recipe" -> {
                val user = call.requireUser()
                val recipe = recipeFromText(call.text("text").orEmpty()) ?: throw Refusal(422, "No recipe found in the text")
                BackendStandIn.countImport(user)
                ok(recipe)
            }
            "/api/parse-url", "/api/parse-xiachufang" -> {
                val user = call.requireUser()
                val recipe = recipeFromPage(call.text("url") ?: throw Refusal(400, "url is required"))
                BackendStandIn.countImport(user)
                ok(recipe)
            }
            "/api/transcribe" -> {
                val user = call.requireUser()
                val url = call.text("video_url") ?: throw Refusal(400, "video_url is required")
                BackendStandIn.countImport(user)
                val id = UUID.randomUUID().toString()
                tasks[id] = buildJsonObject { put("task_id", id); put("status", "completed"); put("recipe", recipeFromVideoLink(url)) }
                ok(buildJsonObject { put("task_id", id); put("message", "Transcription of $url is done") })
            }
            "/api/fetch-xiaohongshu" -> {
                call.requireUser()
                val (html, resolved) = fetch(call.text("url") ?: throw Refusal(400, "url is required"))
                ok(buildJsonObject { put("html", html); put("resolved_url", resolved) })
            }
            "/api/ocr" -> { call.requireUser(); ok(ocr(listOf(image(call.text("image"))), lang)) }
            "/api/ocr/batch" -> { call.requireUser(); ok(ocr(call.texts("images").map(::image), lang)) }
            "/api/recognize-ingredients" -> {
                call.requireUser()
                ok(buildJsonObject {
                    putJsonArray("ingredients") {
                        ingredientsIn(image(call.text("image")), lang).forEach { add(buildJsonObject { put("name", it); put("confidence", 0.5) }) }
                    }
                })
            }
            "/api/suggest-recipes" -> { call.requireUser(); suggest(call, lang) }
            else -> null
        }
    }

    private fun image(base64: String?): ByteArray =
        runCatching { Base64.getDecoder().decode(base64!!.substringAfter("base64,")) }.getOrElse { throw Refusal(400, "image is not base64") }

    private fun recipe(
        title: String, ingredients: List<Pair<String, String>>, steps: List<String>, sourceUrl: String? = null, description: String = "",
        servings: Int = 2, cookTime: String? = null,
    ) =
        buildJsonObject {
            put("title", title)
            put("description", description)
            put("servings", servings)
            cookTime?.let { put("cookTime", it) }
            putJsonArray("ingredients") { ingredients.forEach { (n, a) -> add(buildJsonObject { put("name", n); put("amount", a) }) } }
            putJsonArray("steps") { steps.forEachIndexed { i, s -> add(buildJsonObject { put("order", i + 1); put("instruction", s) }) } }
            putJsonObject("labels") { putJsonArray("tags") {} }
            put("sourceUrl", sourceUrl)
        }

    private val ingredientHeadings = setOf("ingredients", "ingredient", "配料", "食材", "用料", "材料")
    private val stepHeadings = setOf("steps", "method", "directions", "instructions", "做法", "步骤", "步驟", "作法")
    private val units = setOf("g", "kg", "ml", "l", "tsp", "tbsp", "cup", "cups", "clove", "cloves", "oz", "lb", "slice", "slices", "pinch")

    internal fun recipeFromText(text: String): JsonObject? {
        val lines = text.lines().map { it.trim() }.filter { it.isNotEmpty() }
        if (lines.isEmpty()) return null
        var section = 0 // 1: ingredients, 2: steps
        val ingredients = mutableListOf<Pair<String, String>>()
        val steps = mutableListOf<String>()
        for (line in lines.drop(1)) {
            val heading = line.lowercase().trimEnd(':', '：').trim()
            if (heading in ingredientHeadings) { section = 1; continue }
            if (heading in stepHeadings) { section = 2; continue }
            val number = Regex("""^\d+\s*[.)、]\s*""").find(line)
            val bullet = line.first() in "-*•·"
            val content = line.removePrefix(number?.value ?: "").trimStart('-', '*', '•', '·', ' ')
            if (content.isEmpty()) continue
            if (number == null && (bullet || section == 1) && section != 2) ingredients += splitAmount(content) else steps += content
        }
        return recipe(lines.first().trimStart('#', ' '), ingredients, steps)
    }

    /** "200 g flour" -> (flour, 200 g); "egg 3" -> (egg, 3); "鸡蛋3个" -> (鸡蛋, 3个); "salt" -> (salt, ""). */
    internal fun splitAmount(line: String): Pair<String, String> {
        val words = line.split(Regex("\\s+"))
        if (words.size > 1 && words[0].first().isDigit()) {
            val n = if (words.size > 2 && words[1].lowercase() in units) 2 else 1
            return words.drop(n).joinToString(" ") to words.take(n).joinToString(" ")
        }
        Regex("""^(.*?\D)\s*(\d.*)$""").find(line)?.let { return it.groupValues[1].trim() to it.groupValues[2].trim() }
        return line to ""
    }

    private fun titleFromLink(url: String): String {
        val uri = runCatching { URI(url.trim()) }.getOrNull()
        val segment = uri?.path.orEmpty().split('/').lastOrNull { it.isNotBlank() && !it.all(Char::isDigit) }
            ?.let { URLDecoder.decode(it, "UTF-8").substringBeforeLast('.').replace('-', ' ').replace('_', ' ').trim() }
        return (segment?.takeIf { it.isNotEmpty() } ?: uri?.host ?: url).replaceFirstChar { it.uppercase() }
    }

    private fun recipeFromVideoLink(url: String) = recipe(titleFromLink(url), emptyList(), listOf("See the original video: $url"), sourceUrl = url)

    /** The page at [url] and its address after redirects; a page that cannot be fetched is a 422 with the reason. */
    private fun fetch(url: String): Pair<String, String> = try {
        val connection = URI(url.trim()).toURL().openConnection() as HttpURLConnection
        connection.connectTimeout = 10_000
        connection.readTimeout = 20_000
        if (connection.responseCode >= 400) throw Refusal(422, "Could not fetch the page: HTTP ${connection.responseCode}")
        val encoding = connection.contentType?.substringAfter("charset=", "")?.trim('"', ' ')?.takeIf { it.isNotEmpty() } ?: "UTF-8"
        connection.inputStream.use { String(it.readBytes(), charset(encoding)) } to connection.url.toString()
    } catch (e: Refusal) {
        throw e
    } catch (e: Exception) {
        throw Refusal(422, "Could not fetch the page: ${e.message ?: e}")
    }

    /** The recipe of the page at [url]: from its schema.org Recipe JSON-LD, else from its visible text. */
    private fun recipeFromPage(url: String): JsonObject {
        val html = fetch(url).first
        val ld = Regex("""(?is)<script[^>]*application/ld\+json[^>]*>(.*?)</script>""").findAll(html)
            .firstNotNullOfOrNull { runCatching { Json.parseToJsonElement(it.groupValues[1]) }.getOrNull()?.let(::findRecipe) }
        val recipe = if (ld == null) recipeFromText(pageText(html)) else recipe(
            texts(ld["name"]).firstOrNull().orEmpty(),
            texts(ld["recipeIngredient"]).map(::splitAmount),
            texts(ld["recipeInstructions"]).flatMap { it.lines() }.map { it.trim() }.filter { it.isNotEmpty() },
            description = texts(ld["description"]).firstOrNull().orEmpty(),
            servings = texts(ld["recipeYield"]).firstNotNullOfOrNull { Regex("\\d+").find(it)?.value?.toInt() } ?: 2,
            cookTime = texts(ld["totalTime"]).firstOrNull()?.let { runCatching { "${Duration.parse(it).toMinutes()} min" }.getOrNull() },
        )
        if (recipe == null || listOf("ingredients", "steps").any { (recipe[it] as JsonArray).isEmpty() }) throw Refusal(422, "No recipe found on the page")
        return JsonObject(recipe + ("sourceUrl" to JsonPrimitive(url)))
    }

    /** The schema.org Recipe in a JSON-LD value: itself, or one in its array or its @graph. */
    private fun findRecipe(e: JsonElement): JsonObject? = when (e) {
        is JsonArray -> e.firstNotNullOfOrNull(::findRecipe)
        is JsonObject -> if ("Recipe" in texts(e["@type"])) e else e["@graph"]?.let(::findRecipe)
        else -> null
    }

    /** The texts of a JSON-LD value: a string or number, each of an array's, a HowToStep's text, a HowToSection's steps. */
    private fun texts(e: JsonElement?): List<String> = when (e) {
        is JsonPrimitive -> listOfNotNull(e.contentOrNull?.trim()?.takeIf { it.isNotEmpty() })
        is JsonArray -> e.flatMap(::texts)
        is JsonObject -> texts(e["text"] ?: e["itemListElement"])
        else -> emptyList()
    }

    private val entities = mapOf("amp" to "&", "lt" to "<", "gt" to ">", "quot" to "\"", "#39" to "'", "nbsp" to " ")

    /** A page's visible text, one line per block, each line once. */
    private fun pageText(html: String): String = html
        .replace(Regex("(?is)<!--.*?-->|<(script|style)[^>]*>.*?</\\1>"), " ")
        .replace(Regex("<[^>]+>"), "\n")
        .replace(Regex("&(amp|lt|gt|quot|#39|nbsp);")) { entities.getValue(it.groupValues[1]) }
        .lines().map { it.trim() }.filter { it.isNotEmpty() }.distinct().joinToString("\n")

    private val colourNames = listOf(
        listOf("tomato", "番茄", "番茄"), listOf("carrot", "胡萝卜", "胡蘿蔔"), listOf("egg", "鸡蛋", "雞蛋"),
        listOf("lettuce", "生菜", "生菜"), listOf("blueberry", "蓝莓", "藍莓"), listOf("eggplant", "茄子", "茄子"),
        listOf("tofu", "豆腐", "豆腐"), listOf("mushroom", "蘑菇", "蘑菇"),
    )

    /** The ingredient each quarter of the picture shows by its average colour, without repeats. */
    internal fun ingredientsIn(bytes: ByteArray, lang: Int): List<String> {
        val picture = runCatching { ImageIO.read(ByteArrayInputStream(bytes)) }.getOrNull() ?: throw Refusal(400, "image is not a picture")
        val w = picture.width
        val h = picture.height
        return listOf(0 to 0, 1 to 0, 0 to 1, 1 to 1).map { (qx, qy) ->
            val xs = (qx * w / 2) until maxOf(qx * w / 2 + 1, (qx + 1) * w / 2)
            val ys = (qy * h / 2) until maxOf(qy * h / 2 + 1, (qy + 1) * h / 2)
            val sum = IntArray(3)
            var n = 0
            for (y in ys step maxOf(1, h / 32)) for (x in xs step maxOf(1, w / 32)) {
                val rgb = picture.getRGB(minOf(x, w - 1), minOf(y, h - 1))
                sum[0] += rgb shr 16 and 255; sum[1] += rgb shr 8 and 255; sum[2] += rgb and 255; n++
            }
            val (hue, saturation, brightness) = Color.RGBtoHSB(sum[0] / n, sum[1] / n, sum[2] / n, null).toList()
            val index = when {
                saturation < 0.25f -> if (brightness > 0.55f) 6 else 7
                hue < 0.05f || hue >= 0.92f -> 0
                hue < 0.11f -> 1
                hue < 0.18f -> 2
                hue < 0.45f -> 3
                hue < 0.75f -> 4
                else -> 5
            }
            colourNames[index][lang]
        }.distinct()
    }

    private fun readText(bytes: ByteArray): String? =
        bytes.decodeToString().takeIf { t -> t.isNotBlank() && t.all { it >= ' ' || it in "\n\r\t" } && '\uFFFD' !in t }

    private fun ocr(images: List<ByteArray>, lang: Int): JsonObject {
        val texts = images.map(::readText)
        val pictures = images.indices.filter { texts[it] == null }
        val fromPictures = if (pictures.isEmpty()) emptyList() else {
            val found = pictures.associateWith { ingredientsIn(images[it], lang) }
            listOf(
                listOf("Photo recipe", "照片菜谱", "照片食譜")[lang],
                listOf("Ingredients", "配料", "配料")[lang],
            ) + found.values.flatten().distinct().map { "- $it" } +
                listOf("Steps", "做法", "做法")[lang] +
                found.entries.mapIndexed { i, (photo, names) ->
                    val list = names.joinToString(listOf(", ", "、", "、")[lang])
                    "${i + 1}. " + listOf("Prepare the $list of photo ${photo + 1}.", "准备照片 ${photo + 1} 中的$list。", "準備照片 ${photo + 1} 中的$list。")[lang]
                }
        }
        return buildJsonObject {
            put("text", (fromPictures + texts.filterNotNull()).joinToString("\n"))
            put("confidence", if (pictures.isEmpty()) 1.0 else 0.5)
        }
    }

    private fun suggest(call: Call, lang: Int): Reply {
        val given = call.texts("ingredients").map { it.trim() }.filter { it.isNotEmpty() }.distinct()
        if (given.isEmpty()) throw Refusal(400, "ingredients is required")
        val count = (call.body["count"] as? JsonPrimitive)?.contentOrNull?.toIntOrNull()?.coerceIn(1, 10) ?: 3
        val styles = listOf(
            listOf("Stir-fried %s", "清炒%s", "清炒%s") to listOf("Stir-fry everything over high heat for 3 minutes.", "大火翻炒 3 分钟。"),
            listOf("%s soup", "%s汤", "%s湯") to listOf("Simmer everything in water for 15 minutes.", "加水小火煮 15 分钟。"),
            listOf("%s salad", "凉拌%s", "涼拌%s") to listOf("Toss everything with a little vinegar and oil.", "加少许醋和油拌匀。"),
        )
        return ok(buildJsonObject {
            putJsonArray("suggestions") {
                repeat(count) { i ->
                    // Every ingredient in one style, then in the next, so no two titles repeat early.
                    val main = given[i % given.size]
                    val (titles, cook) = styles[(i / given.size) % styles.size]
                    val zh = lang > 0
                    add(recipe(
                        titles[lang].format(main).replaceFirstChar { it.uppercase() },
                        (listOf(main) + (given - main)).map { it to "" },
                        listOf(
                            if (zh) "准备好${given.joinToString("、")}。" else "Prepare the ${given.joinToString(", ")}.",
                            cook[if (zh) 1 else 0],
                            if (zh) "调味后上桌。" else "Season to taste and serve.",
                        ),
                        description = if (zh) "用料：${given.joinToString("、")}" else "Made with ${given.joinToString(", ")}",
                    ))
                }
            }
        })
    }
}
