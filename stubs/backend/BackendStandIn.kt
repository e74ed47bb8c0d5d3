/*
 * STAND-IN for the app's own backend (what service.ApiClient calls, paths /api/...). It is not the
 * real server: a JDK HttpServer on 127.0.0.1 with an ephemeral port, for the tests and the launcher.
 * ensureStarted() starts it once per JVM and sets the setting pullit.backend.url to its address.
 *
 * It does the work on each request, in memory: a small seed of public recipes and cookbooks (made
 * in code below), and besides them, by id, the recipes that accounts pushed to Supabase (what a
 * recipe's share link opens), cookbook import into per-user copies, shared cookbook shares and joins,
 * family groups (create, join by code, leave, dissolve), membership status, image registration,
 * grocery categorisation and recommendations from the public recipes. The user is the X-User-Id
 * header that ApiClient sends.
 *
 * Membership is unpaid: tier free, WEEKLY_LIMIT imports a week per user (ISO week, UTC); past it
 * an import is answered 429 with a quota body. No purchase exists here, so no seat group can exist
 * either; a referral code is refused. The AI endpoints are in AiStandIn.kt (a plain stand-in):
 *   POST /api/parse-recipe          {text, format, language}     -> recipe         (an import)
 *   POST /api/parse-url             {url, language}              -> recipe         (an import)
 *   POST /api/parse-xiachufang      {url}                        -> recipe         (an import)
 *   POST /api/transcribe            {video_url}                  -> {task_id, message} (an import)
 *   GET  /api/tasks/{task_id}                                    -> {task_id, status, recipe}
 *   POST /api/fetch-xiaohongshu     {url}                        -> {html, resolved_url}
 *   POST /api/ocr                   {image, language}            -> {text, confidence}
 *   POST /api/ocr/batch             {images, language}           -> {text, confidence}
 *   POST /api/recognize-ingredients {image, language}            -> {ingredients:[{name, confidence, quantity}]}
 *   POST /api/suggest-recipes       {ingredients, count, language} -> {suggestions:[recipe]}
 * A "recipe" there has the fields of GET /api/public/recipes/{id} without id: title, description,
 * cookTime, calories, servings, nutrition, ingredients [{name, amount, section}],
 * steps [{order, instruction, imageUrl, phase}], labels {cuisine, mealType, tags}, sourceUrl.
 * Errors are {"detail": "..."} with a 4xx status.
 */
package com.example.pullit.stubs

import com.example.pullit.BuildConfig
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.temporal.TemporalAdjusters
import java.util.Base64
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/** A request as the handlers see it: [user] is the lower-cased X-User-Id, [body] the JSON object sent. */
internal class Call(val method: String, val path: String, val user: String?, val body: JsonObject) {
    fun requireUser(): String = user ?: throw Refusal(401, "Not signed in")
    fun text(key: String): String? = (body[key] as? JsonPrimitive)?.contentOrNull
    fun texts(key: String): List<String> =
        (body[key] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull } ?: emptyList()
}

internal class Reply(val status: Int, val bytes: ByteArray, val type: String = "application/json")

/** Answered as {"detail": message} with [status]. */
internal class Refusal(val status: Int, message: String) : Exception(message)

internal fun ok(value: JsonElement) = Reply(200, value.toString().toByteArray())

object BackendStandIn {
    const val URL_PROPERTY = "pullit.backend.url"

    /** The latest app version that /api/version reports; unset, it is this build's version. */
    const val VERSION_PROPERTY = "pullit.stub.android.version"
    const val WEEKLY_LIMIT = 5

    /**
     * Called with each cookbook copy an import makes: the user, and {cookbookId, title, publicCookbookId,
     * importedAt, recipes: [public recipe JSON whose id is the copy's id]}. The Supabase stand-in sets
     * it to hold the rows the app pulls after an import. It runs on the server's thread; ensureStarted()
     * has SupabaseStandIn.linkBackend() set it on the loaded class that serves.
     */
    @Volatile
    var onCookbookImported: ((user: String, cookbook: JsonObject) -> Unit)? = null

    /**
     * Called as a shared cookbook's share is made and as each new member joins it: the share {shareId, cookbookId,
     * inviteCode, ownerId, memberIds: [the owner, then each member], createdAt}, and the user who joined (null when
     * the share was made). The Supabase stand-in sets it to hold the share and activity rows the app reads, as
     * onCookbookImported.
     */
    @Volatile
    var onShareChanged: ((share: JsonObject, joinedBy: String?) -> Unit)? = null

    /**
     * The recipe that an account pushed to Supabase under an id, in the fields of a public recipe, or null: what a
     * recipe's share link opens besides the seed. The Supabase stand-in sets it, as onCookbookImported.
     */
    @Volatile
    var pushedRecipe: ((id: String) -> JsonObject?)? = null

    private var baseUrl = ""

    /** Starts the server once per JVM; returns at once when pullit.backend.url is already set. */
    @Synchronized
    fun ensureStarted(): String {
        System.getProperty(URL_PROPERTY)?.let { return it }
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // One daemon thread answers the requests in turn, so the state needs no locking.
        server.executor = Executors.newSingleThreadExecutor { Thread(it, "backend-stand-in").apply { isDaemon = true } }
        server.createContext("/") { exchange -> answer(exchange) }
        // The dispatcher thread inherits daemon status from the thread that starts it.
        Thread { server.start() }.apply { isDaemon = true; start(); join() }
        SupabaseStandIn.linkBackend()
        baseUrl = "http://127.0.0.1:${server.address.port}"
        System.setProperty(URL_PROPERTY, baseUrl)
        return baseUrl
    }

    private fun answer(exchange: HttpExchange) {
        val reply = try {
            val text = exchange.requestBody.readBytes().decodeToString()
            val body = if (text.isBlank()) JsonObject(emptyMap()) else {
                runCatching { Json.parseToJsonElement(text) }.getOrNull() as? JsonObject
                    ?: throw Refusal(400, "Expected a JSON object")
            }
            val user = exchange.requestHeaders.getFirst("X-User-Id")?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }
            val call = Call(exchange.requestMethod, exchange.requestURI.path, user, body)
            route(call) ?: AiStandIn.route(call) ?: throw Refusal(404, "Not found")
        } catch (r: Refusal) {
            Reply(r.status, buildJsonObject { put("detail", r.message) }.toString().toByteArray())
        } catch (e: Exception) {
            Reply(500, buildJsonObject { put("detail", e.toString()) }.toString().toByteArray())
        }
        exchange.responseHeaders.add("Content-Type", reply.type)
        exchange.sendResponseHeaders(reply.status, if (reply.bytes.isEmpty()) -1 else reply.bytes.size.toLong())
        exchange.responseBody.use { it.write(reply.bytes) }
    }

    private fun route(call: Call): Reply? {
        val p = call.path
        val get = call.method == "GET"
        val post = call.method == "POST"
        return when {
            get && p == "/api/version" ->
                ok(buildJsonObject { put("android", System.getProperty(VERSION_PROPERTY) ?: BuildConfig.VERSION_NAME) })
            // The update package: a stand-in archive (not an installable app) of the version reported above.
            get && p.matches(Regex("/api/app/android/pullit-[^/]+\\.apk")) -> Reply(200, updatePackage(p), "application/vnd.android.package-archive")
            get && p.startsWith("/api/public/recipes/") -> p.substringAfterLast('/').let { id ->
                ok(recipes[id]?.let { recipeJson(it) } ?: pushedRecipe?.invoke(id) ?: throw Refusal(404, "Recipe not found"))
            }
            get && p == "/api/cookbooks/public/official" ->
                ok(JsonArray(cookbooks.filter { it.official }.map { previewJson(it, call.user) }))
            get && p.startsWith("/api/public/cookbooks/code/") ->
                ok(previewJson(cookbookByCode(p.substringAfterLast('/')), call.user))
            get && p.startsWith("/api/public/cookbooks/") -> ok(previewJson(
                cookbooks.firstOrNull { it.slug == p.substringAfterLast('/') } ?: throw Refusal(404, "Cookbook not found"),
                call.user,
            ))
            post && p == "/api/cookbooks/public/import" -> importCookbook(call)
            p.matches(Regex("/api/shared-cookbooks/[^/]+/share")) && (get || post) -> share(call, p.split('/')[3], create = post)
            post && p == "/api/shared-cookbooks/join" -> joinShare(call)
            get && p == "/api/group" -> ok(buildJsonObject { put("group", groupJson(call.requireUser()) ?: JsonNull) })
            post && p.startsWith("/api/group/") -> groupAction(call, p.substringAfterLast('/'))
            get && p == "/api/membership/status" -> ok(statusJson(call.requireUser()))
            post && p == "/api/membership/referral/redeem" -> redeem(call)
            get && p == "/api/membership-group" -> ok(buildJsonObject { call.requireUser(); put("group", null as String?) })
            // Seat groups come with a paid group plan; nothing is ever paid here.
            post && p.startsWith("/api/membership-group/") -> {
                call.requireUser()
                throw Refusal(404, if (p.endsWith("/join")) "Membership group not found" else "You are not in a membership group")
            }
            post && p.matches(Regex("/api/recipes/[^/]+/images/(cover|steps)")) -> registerImages(call, p.split('/')[3], p.endsWith("cover"))
            get && p.startsWith("/media/") ->
                Reply(200, media[p.removePrefix("/media/")] ?: throw Refusal(404, "No such image"), "image/jpeg")
            post && p == "/api/categorize-grocery" -> categorize(call)
            post && p == "/api/recommend-recipes" -> recommend(call)
            else -> null
        }
    }

    private fun updatePackage(path: String): ByteArray {
        val version = path.substringAfterLast("pullit-").removeSuffix(".apk")
        if (version != (System.getProperty(VERSION_PROPERTY) ?: BuildConfig.VERSION_NAME)) throw Refusal(404, "No such version")
        val out = java.io.ByteArrayOutputStream()
        java.util.zip.ZipOutputStream(out).use { zip ->
            zip.putNextEntry(java.util.zip.ZipEntry("stand-in.txt"))
            zip.write("Pullit $version (stand-in package)".toByteArray())
            zip.closeEntry()
        }
        return out.toByteArray()
    }

    // ---- public recipes and cookbooks (the seed) ----

    internal class PublicRecipe(
        val id: String, val title: String, val description: String, val cookTime: String, val servings: Int,
        val cuisine: String, val mealType: String, val tags: List<String>,
        /** calories, protein, fat, carbs per serving */
        val nutrition: List<Double>,
        val ingredients: List<Pair<String, String>>,
        val steps: List<String>,
    )

    private class PublicCookbook(
        val id: String, val title: String, val slug: String, val importCode: String, val official: Boolean,
        val recipeIds: List<String>,
    )

    internal val recipes: Map<String, PublicRecipe> = listOf(
        PublicRecipe(
            "pub-tomato-egg", "Tomato and egg stir-fry", "Soft eggs in a sweet and sour tomato sauce.", "15 min", 2,
            "Chinese", "dinner", listOf("quick", "vegetarian"), listOf(220.0, 13.0, 15.0, 9.0),
            listOf("tomato" to "3", "egg" to "4", "scallion" to "1", "sugar" to "1 tsp", "salt" to "1/2 tsp", "oil" to "2 tbsp"),
            listOf("Beat the eggs with the salt.", "Cut the tomatoes into wedges.", "Scramble the eggs in hot oil and set them aside.",
                "Cook the tomatoes with the sugar until soft, fold the eggs back in and top with the scallion."),
        ),
        PublicRecipe(
            "pub-garlic-noodles", "Garlic butter noodles", "Noodles tossed in browned garlic butter.", "20 min", 2,
            "Fusion", "lunch", listOf("quick"), listOf(540.0, 14.0, 22.0, 70.0),
            listOf("noodles" to "200 g", "garlic" to "6 cloves", "butter" to "40 g", "soy sauce" to "1 tbsp", "scallion" to "2"),
            listOf("Boil the noodles and keep a cup of the water.", "Brown the chopped garlic in the butter.",
                "Toss the noodles with the garlic butter, the soy sauce and a splash of the water; add the scallion."),
        ),
        PublicRecipe(
            "pub-fried-rice", "Egg fried rice", "Day-old rice fried with egg and peas.", "15 min", 2,
            "Chinese", "dinner", listOf("quick", "leftovers"), listOf(480.0, 15.0, 16.0, 66.0),
            listOf("rice" to "2 cups", "egg" to "2", "peas" to "100 g", "carrot" to "1", "soy sauce" to "1 tbsp", "oil" to "2 tbsp"),
            listOf("Dice the carrot.", "Scramble the eggs in the oil and push them aside.",
                "Fry the rice with the carrot and peas, then stir in the eggs and the soy sauce."),
        ),
        PublicRecipe(
            "pub-miso-soup", "Miso soup with tofu", "A light soup of miso, tofu and seaweed.", "10 min", 2,
            "Japanese", "dinner", listOf("soup", "vegetarian"), listOf(90.0, 7.0, 4.0, 6.0),
            listOf("miso" to "2 tbsp", "tofu" to "150 g", "seaweed" to "5 g", "scallion" to "1", "water" to "600 ml"),
            listOf("Heat the water with the seaweed.", "Add the diced tofu.", "Dissolve the miso off the heat and add the scallion."),
        ),
        PublicRecipe(
            "pub-corn-soup", "Sweet corn soup", "Creamy corn soup with egg ribbons.", "25 min", 4,
            "Chinese", "dinner", listOf("soup"), listOf(160.0, 6.0, 5.0, 24.0),
            listOf("corn" to "2 cups", "egg" to "1", "chicken stock" to "1 l", "salt" to "1 tsp"),
            listOf("Simmer the corn in the stock for 15 minutes.", "Season with the salt.", "Stir in the beaten egg in a thin stream."),
        ),
    ).associateBy { it.id }

    private val cookbooks = listOf(
        PublicCookbook("pub-cb-weeknight", "Weeknight Classics", "weeknight-classics", "PULLIT-WEEK", true,
            listOf("pub-tomato-egg", "pub-garlic-noodles", "pub-fried-rice")),
        PublicCookbook("pub-cb-soups", "Warming Soups", "warming-soups", "PULLIT-SOUP", false,
            listOf("pub-miso-soup", "pub-corn-soup")),
    )

    private fun cookbookByCode(code: String) =
        cookbooks.firstOrNull { it.importCode == code.trim().uppercase() } ?: throw Refusal(404, "Cookbook not found")

    internal fun recipeJson(r: PublicRecipe, id: String? = r.id) = buildJsonObject {
        if (id != null) put("id", id)
        put("title", r.title)
        put("description", r.description)
        put("cookTime", r.cookTime)
        put("calories", "${r.nutrition[0].toInt()} kcal")
        put("servings", r.servings)
        putJsonObject("nutrition") {
            listOf("calories", "protein", "fat", "carbs").forEachIndexed { i, key -> put(key, r.nutrition[i]) }
        }
        putJsonArray("ingredients") {
            r.ingredients.forEach { (name, amount) -> add(buildJsonObject { put("name", name); put("amount", amount) }) }
        }
        putJsonArray("steps") {
            r.steps.forEachIndexed { i, text -> add(buildJsonObject { put("order", i + 1); put("instruction", text) }) }
        }
        putJsonObject("labels") {
            put("cuisine", r.cuisine)
            put("mealType", r.mealType)
            putJsonArray("tags") { r.tags.forEach { add(it) } }
        }
    }

    // ---- imports into per-user copies ----

    /** A user's copy of a public cookbook: its id and the copy id of each public recipe in it. */
    private class CookbookCopy(val id: String, val importedAt: String, val recipeCopies: MutableMap<String, String>)

    /** user -> public cookbook id -> that user's latest copy */
    private val copies = HashMap<String, MutableMap<String, CookbookCopy>>()
    private val importLog = HashMap<String, MutableList<Instant>>()

    private fun weeklyUsage(user: String): Int {
        val weekStart = LocalDate.now(ZoneOffset.UTC).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
            .atStartOfDay().toInstant(ZoneOffset.UTC)
        return importLog[user]?.count { !it.isBefore(weekStart) } ?: 0
    }

    /** Counts one import of [user] against the weekly quota, or refuses it when the quota is used up. */
    internal fun countImport(user: String) {
        if (weeklyUsage(user) >= WEEKLY_LIMIT) {
            throw Refusal(429, "Weekly import quota reached: the free plan has $WEEKLY_LIMIT imports a week")
        }
        importLog.getOrPut(user) { mutableListOf() } += Instant.now()
    }

    private fun previewJson(cb: PublicCookbook, user: String?) = buildJsonObject {
        val copy = user?.let { copies[it]?.get(cb.id) }
        put("id", cb.id)
        put("title", cb.title)
        put("slug", cb.slug)
        put("importCode", cb.importCode)
        put("shareText", "Import the cookbook \"${cb.title}\" in Pullit with the code ${cb.importCode}")
        put("isActive", true)
        put("isOfficial", cb.official)
        put("recipeCount", cb.recipeIds.size)
        put("importedCookbookId", copy?.id)
        putJsonArray("importedRecipeIds") { copy?.recipeCopies?.keys?.forEach { add(it) } }
        putJsonArray("recipes") {
            cb.recipeIds.map { recipes.getValue(it) }.forEach { r ->
                add(buildJsonObject {
                    put("id", r.id)
                    put("title", r.title)
                    put("cookTime", r.cookTime)
                    put("isImported", copy?.recipeCopies?.containsKey(r.id) == true)
                })
            }
        }
    }

    /**
     * Mode "reuse" adds the selected recipes not yet copied to the user's copy of the cookbook (made
     * if there is none); "reimport" makes a new copy. An import that copies a recipe counts against
     * the quota; reusing a copy that already holds every selected recipe does not.
     */
    private fun importCookbook(call: Call): Reply {
        val user = call.requireUser()
        val cb = cookbookByCode(call.text("importCode") ?: throw Refusal(400, "importCode is required"))
        val selected = if (call.body["recipeIds"] is JsonArray) call.texts("recipeIds").filter { it in cb.recipeIds } else cb.recipeIds
        val previous = copies[user]?.get(cb.id)
        val reuse = call.text("mode") != "reimport" && previous != null
        if (selected.isEmpty() && !reuse) throw Refusal(400, "Select at least one recipe")
        val copy = if (reuse) previous!! else CookbookCopy(UUID.randomUUID().toString(), Instant.now().toString(), linkedMapOf())
        val newRecipes = selected.filter { it !in copy.recipeCopies }
        if (newRecipes.isNotEmpty()) countImport(user)
        newRecipes.forEach { copy.recipeCopies[it] = UUID.randomUUID().toString() }
        copies.getOrPut(user) { HashMap() }[cb.id] = copy
        if (newRecipes.isNotEmpty()) onCookbookImported?.invoke(user, buildJsonObject {
            put("cookbookId", copy.id)
            put("title", cb.title)
            put("publicCookbookId", cb.id)
            put("importedAt", copy.importedAt)
            putJsonArray("recipes") { copy.recipeCopies.forEach { (pub, id) -> add(recipeJson(recipes.getValue(pub), id)) } }
        })
        return ok(buildJsonObject {
            put("cookbookId", copy.id)
            putJsonArray("recipeIds") { selected.forEach { add(copy.recipeCopies.getValue(it)) } }
            put("previouslyImported", previous != null)
            put("importedAt", copy.importedAt)
        })
    }

    // ---- shared cookbooks ----

    private class Share(val shareId: String, val cookbookId: String, val code: String, val owner: String, val members: MutableSet<String>) {
        val createdAt: String = Instant.now().toString()
    }

    private val shares = HashMap<String, Share>()

    private fun shareJson(s: Share) = buildJsonObject {
        put("shareId", s.shareId)
        put("cookbookId", s.cookbookId)
        put("inviteCode", s.code)
    }

    private fun shareChange(s: Share) = JsonObject(shareJson(s) + buildJsonObject {
        put("ownerId", s.owner)
        putJsonArray("memberIds") { add(s.owner); s.members.forEach { add(it) } }
        put("createdAt", s.createdAt)
    })

    private fun share(call: Call, cookbookId: String, create: Boolean): Reply {
        val user = call.requireUser()
        val existing = shares[cookbookId]
        if (!create) return ok(shareJson(existing ?: throw Refusal(404, "This cookbook is not shared")))
        if (existing != null && existing.owner != user) throw Refusal(403, "Only the owner can share this cookbook")
        val share = existing ?: Share(UUID.randomUUID().toString(), cookbookId, uniqueCode("CB-", 4) { c -> shares.values.any { it.code == c } }, user, mutableSetOf())
        if (existing == null) onShareChanged?.invoke(shareChange(share), null)
        shares[cookbookId] = share
        return ok(shareJson(share))
    }

    private fun joinShare(call: Call): Reply {
        val user = call.requireUser()
        val code = call.text("code")?.trim()?.uppercase()
        val share = shares.values.firstOrNull { it.code == code } ?: throw Refusal(404, "Invalid shared cookbook code")
        if (share.owner == user) throw Refusal(400, "This cookbook is already yours")
        if (share.members.add(user)) onShareChanged?.invoke(shareChange(share), user)
        return ok(buildJsonObject {
            put("success", true)
            put("cookbookId", share.cookbookId)
            put("shareId", share.shareId)
        })
    }

    // ---- family groups ----

    private class Member(val user: String, val role: String, val color: String, val joinedAt: String)

    private class Group(val id: String, val code: String, val owner: String, val members: MutableList<Member>)

    private const val GROUP_PLAN = "family"
    private const val GROUP_SIZE = 6
    private val colors = listOf("#E8743B", "#4A90D9", "#50B37A", "#B266D9", "#E0B52F", "#D9536F")
    private val groups = LinkedHashMap<String, Group>()

    private fun groupOf(user: String) = groups.values.firstOrNull { g -> g.members.any { it.user == user } }

    private fun groupJson(user: String): JsonObject? = groupOf(user)?.let { g ->
        buildJsonObject {
            put("id", g.id)
            put("plan", GROUP_PLAN)
            put("max_members", GROUP_SIZE)
            put("invite_code", g.code)
            put("is_owner", g.owner == user)
            put("owner_tier", "free")
            putJsonArray("members") {
                g.members.forEach { m ->
                    add(buildJsonObject {
                        put("user_id", m.user)
                        put("role", m.role)
                        put("color", m.color)
                        put("joined_at", m.joinedAt)
                    })
                }
            }
        }
    }

    private fun groupAction(call: Call, action: String): Reply {
        val user = call.requireUser()
        val current = groupOf(user)
        val group: Group = when (action) {
            "create" -> {
                if (current != null) throw Refusal(409, "You are already in a shared space")
                val code = uniqueCode("", 6) { c -> groups.values.any { it.code == c } }
                Group(UUID.randomUUID().toString(), code, user, mutableListOf(Member(user, "owner", colors[0], Instant.now().toString())))
                    .also { groups[it.id] = it }
            }
            "join" -> {
                if (current != null) throw Refusal(409, "You are already in a shared space")
                val code = call.text("code")?.trim()?.uppercase()
                val g = groups.values.firstOrNull { it.code == code } ?: throw Refusal(404, "Invite code not found")
                if (g.members.size >= GROUP_SIZE) throw Refusal(409, "This shared space is full")
                g.members += Member(user, "member", colors[g.members.size % colors.size], Instant.now().toString())
                g
            }
            "leave" -> {
                val g = current ?: throw Refusal(404, "You are not in a shared space")
                if (g.owner == user) throw Refusal(400, "The owner can't leave; dissolve the shared space instead")
                g.members.removeAll { it.user == user }
                g
            }
            "dissolve" -> {
                val g = current ?: throw Refusal(404, "You are not in a shared space")
                if (g.owner != user) throw Refusal(403, "Only the owner can dissolve the shared space")
                groups.remove(g.id)
                g
            }
            else -> throw Refusal(404, "Not found")
        }
        return ok(buildJsonObject { put("success", true); put("group_id", group.id) })
    }

    // ---- membership ----

    private val referralCodes = HashMap<String, String>()

    private fun referralCode(user: String) =
        referralCodes.getOrPut(user) { uniqueCode("", 8) { c -> c in referralCodes.values } }

    private fun statusJson(user: String) = buildJsonObject {
        val used = weeklyUsage(user)
        put("tier", "free")
        put("expires_at", null as String?)
        put("referral_code", referralCode(user))
        put("weekly_usage", used)
        put("weekly_remaining", maxOf(0, WEEKLY_LIMIT - used))
        put("weekly_limit", WEEKLY_LIMIT)
        put("is_active", false)
    }

    /** A known code of another user is still refused: no reward can be granted here. */
    private fun redeem(call: Call): Reply {
        val user = call.requireUser()
        val code = call.text("code")?.trim()?.uppercase()
        val owner = referralCodes.entries.firstOrNull { it.value == code }?.key ?: throw Refusal(404, "Referral code not found")
        if (owner == user) throw Refusal(400, "You can't redeem your own code")
        throw Refusal(403, "Referral rewards are not available")
    }

    // ---- image registration ----

    private val media = HashMap<String, ByteArray>()

    /** A storage URL is registered as it is; an inline base64 image is kept and served under /media/. */
    private fun imageUrl(recipeId: String, name: String, item: JsonObject): String {
        (item["image_url"] as? JsonPrimitive)?.contentOrNull?.let { url ->
            if (!url.startsWith("http://") && !url.startsWith("https://")) throw Refusal(400, "image_url must be an http(s) URL")
            return url
        }
        val b64 = (item["image"] as? JsonPrimitive)?.contentOrNull ?: throw Refusal(400, "image or image_url is required")
        val bytes = runCatching { Base64.getDecoder().decode(b64) }.getOrElse { throw Refusal(400, "image is not base64") }
        media["$recipeId/$name.jpg"] = bytes
        return "$baseUrl/media/$recipeId/$name.jpg"
    }

    private fun registerImages(call: Call, recipeId: String, cover: Boolean): Reply {
        call.requireUser()
        if (cover) return ok(buildJsonObject { put("url", imageUrl(recipeId, "cover", call.body)) })
        val steps = (call.body["steps"] as? JsonArray) ?: throw Refusal(400, "steps is required")
        return ok(buildJsonObject {
            putJsonArray("urls") {
                steps.map { it as? JsonObject ?: throw Refusal(400, "Each step is an object") }.forEach { step ->
                    val order = step["order"]?.jsonPrimitive?.contentOrNull?.toIntOrNull() ?: throw Refusal(400, "order is required")
                    add(buildJsonObject { put("order", order); put("url", imageUrl(recipeId, "step-$order", step)) })
                }
            }
        })
    }

    // ---- grocery categorisation and recommendations ----

    /** Categories in the order they are checked and shown, with their names in en / zh / zh-Hant. */
    private val groceryCategories = listOf(
        listOf("Meat & Seafood", "肉禽海鲜", "肉禽海鮮") to
            "chicken beef pork lamb fish shrimp prawn salmon bacon ham sausage 鸡 雞 牛肉 猪 豬 羊 鱼 魚 虾 蝦",
        listOf("Produce", "蔬菜水果", "蔬菜水果") to
            "tomato potato onion garlic scallion ginger carrot lettuce cabbage pepper mushroom spinach cucumber apple lemon " +
            "banana corn pea eggplant seaweed 番茄 西红柿 土豆 洋葱 蒜 葱 蔥 姜 薑 胡萝卜 胡蘿蔔 生菜 白菜 辣椒 蘑菇 菠菜 黄瓜 黃瓜 苹果 蘋果 玉米 茄子",
        listOf("Dairy & Eggs", "蛋奶", "蛋奶") to "milk butter cheese cream yogurt egg tofu 奶 黄油 黃油 芝士 蛋 豆腐",
        listOf("Condiments & Spices", "调味品", "調味品") to
            "salt sugar soy sauce vinegar oil miso sesame honey ketchup stock 盐 鹽 糖 酱 醬 醋 油 味噌 芝麻 蜂蜜",
        listOf("Grains & Bakery", "米面粮油", "米麵糧油") to "rice noodle noodles pasta flour bread oat oats tortilla 米 面 麵 粉",
    ).map { (names, words) -> names to words.split(' ') }

    private fun languageIndex(language: String?) = when {
        language == "zh-Hant" -> 2
        language?.startsWith("zh") == true -> 1
        else -> 0
    }

    /** An English keyword matches a whole word of [name] (or its plural); a Chinese one matches inside it. */
    internal fun mentions(name: String, keyword: String): Boolean {
        val lower = name.lowercase()
        if (keyword.first().code > 127) return keyword in lower
        return lower.split(Regex("[^a-z]+")).any { it == keyword || it == keyword + "s" || it == keyword + "es" }
    }

    private fun categorize(call: Call): Reply {
        val lang = languageIndex(call.text("language"))
        val items = (call.body["ingredients"] as? JsonArray)?.map { it as JsonObject } ?: throw Refusal(400, "ingredients is required")
        val other = listOf("Other", "其他", "其他")[lang]
        val sorted = items.groupBy { item ->
            val name = (item["name"] as? JsonPrimitive)?.contentOrNull.orEmpty()
            groceryCategories.firstOrNull { (_, words) -> words.any { mentions(name, it) } }?.first?.get(lang) ?: other
        }
        val order = groceryCategories.map { it.first[lang] } + other
        return ok(buildJsonObject {
            putJsonArray("categories") {
                order.filter { it in sorted }.forEach { category ->
                    add(buildJsonObject {
                        put("name", category)
                        putJsonArray("items") {
                            sorted.getValue(category).forEach { item ->
                                add(buildJsonObject {
                                    put("name", item["name"] ?: JsonPrimitive(""))
                                    put("amount", item["amount"] ?: JsonPrimitive(""))
                                    put("fromRecipes", item["fromRecipes"] ?: JsonArray(emptyList()))
                                })
                            }
                        }
                    })
                }
            }
        })
    }

    /** The public recipes that use any of the given ingredients, by the share of their ingredients they cover. */
    private fun recommend(call: Call): Reply {
        val wanted = call.texts("ingredients").map { it.trim() }.filter { it.isNotEmpty() }
        val limit = call.body["limit"]?.jsonPrimitive?.contentOrNull?.toIntOrNull() ?: 10
        val ranked = recipes.values.map { r ->
            val (matched, missing) = r.ingredients.map { it.first }
                .partition { name -> wanted.any { w -> mentions(name, w.lowercase()) || mentions(w, name.lowercase()) } }
            Triple(r, matched, missing)
        }.filter { it.second.isNotEmpty() }
            .sortedWith(compareByDescending<Triple<PublicRecipe, List<String>, List<String>>> { it.second.size.toDouble() / it.first.ingredients.size }
                .thenBy { it.first.title })
            .take(limit)
        return ok(buildJsonObject {
            putJsonArray("matches") {
                ranked.forEach { (r, matched, missing) ->
                    add(JsonObject(recipeJson(r) + buildJsonObject {
                        put("sourceType", "public")
                        putJsonArray("matchedIngredients") { matched.forEach { add(it) } }
                        putJsonArray("missingIngredients") { missing.forEach { add(it) } }
                        put("matchScore", matched.size.toDouble() / r.ingredients.size)
                    }))
                }
            }
        })
    }

    private val codeChars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"

    private fun uniqueCode(prefix: String, length: Int, taken: (String) -> Boolean): String {
        while (true) {
            val code = prefix + (1..length).map { codeChars.random() }.joinToString("")
            if (!taken(code)) return code
        }
    }
}
