/*
 * STAND-IN for Supabase, the service that auth.SupabaseManager.client (supabase-kt 3.1.4) talks to. It is not the
 * real service: a JDK HttpServer on 127.0.0.1 with an ephemeral port, for the tests and the launcher.
 * ensureStarted() starts it once per JVM and sets the settings pullit.supabase.url and pullit.supabase.key.
 *
 *  /auth/v1     a plain stand-in for sign-in, since sign-in services are not rebuilt: POST signup {email, password,
 *               data} (confirmed at once, answers a session), POST token?grant_type=password {email, password} and
 *               ?grant_type=refresh_token {refresh_token}, POST recover {email} (nothing is sent), GET user,
 *               PUT user ({data} merges into user_metadata), POST logout (ends the session of the token sent).
 *  /rest/v1     rows kept per table in memory as JSON objects, for any table the app names:
 *               GET <table>?select=*&col=eq.v&col=in.(a,b)&order=col.desc&limit=n;
 *               POST <table> with a row or an array of rows, an upsert on the table's key (the app's are all
 *               resolution=merge-duplicates: the sent columns replace the stored ones); DELETE <table>?<filters>.
 *               The key is id (made when a row has none), for cookbook_recipes the pair (cookbook_id, recipe_id).
 *               Rows of shared_cookbook_shares are visible only to the users their member_ids list.
 *  /rest/v1/rpc/delete_user  POST: removes the signed-in user's account and sessions (the app's SQL function
 *               that deletes auth.users where id = auth.uid()).
 *  /storage/v1  POST object/recipe-images/<path> (replaces, as x-upsert: true asks), GET
 *               object/public/recipe-images/<path> (the URL that publicUrl() builds).
 * Every /rest/v1 request and every upload needs the apikey header and the bearer token of a signed-in user.
 *
 * The backend stand-in's public cookbook import hands each copy to addImportedCookbook, which stores it as the
 * importing user's rows (cookbooks, recipes, cookbook_recipes), as the backend writes them into Supabase. Its shared
 * cookbook share and join go to addShare: the shared_cookbook_shares row and, for a join, a shared_cookbook_activity
 * row (its actor_name taken from the user's display name, else the e-mail's first part). Its public recipe link
 * (GET /api/public/recipes/{id}) reads here, through publicRecipe, the recipes row of that id that an account pushed.
 */
package com.example.pullit.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.UUID
import java.util.concurrent.Executors
import java.util.function.BiConsumer
import java.util.function.Function
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

object SupabaseStandIn {
    const val URL_PROPERTY = "pullit.supabase.url"
    const val KEY_PROPERTY = "pullit.supabase.key"
    const val BUCKET = "recipe-images"
    private const val ANON_KEY = "stand-in-anon-key"
    private const val TOKEN_SECONDS = 3600
    /** JVM-wide entry (a JDK type, so every loaded copy of this class reaches the serving one): (table, rows JSON). */
    private const val ROWS_HOOK = "pullit.supabase.stand-in.rows"
    /** JVM-wide entry, as ROWS_HOOK: the recipes row of an id, as JSON, or null. */
    private const val RECIPE_HOOK = "pullit.supabase.stand-in.recipe"

    private class User(val id: String, val email: String, val password: String, var metadata: JsonObject, val createdAt: String)
    private class Answer(val status: Int, val bytes: ByteArray = ByteArray(0), val type: String = "application/json")
    private class Failure(val answer: Answer) : Exception()

    private val users = LinkedHashMap<String, User>()
    private val accessTokens = HashMap<String, String>()
    private val refreshTokens = HashMap<String, String>()
    private val tables = HashMap<String, MutableList<JsonObject>>()
    private val objects = HashMap<String, Pair<ByteArray, String>>()

    /** Starts the server once per JVM; returns at once when pullit.supabase.url is already set. */
    @Synchronized
    fun ensureStarted(): String {
        System.getProperty(URL_PROPERTY)?.let { return it }
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // One daemon thread answers the requests in turn, so the state needs no locking.
        val executor = Executors.newSingleThreadExecutor { Thread(it, "supabase-stand-in").apply { isDaemon = true } }
        server.executor = executor
        server.createContext("/") { exchange -> answer(exchange) }
        System.getProperties()[ROWS_HOOK] = BiConsumer<String, String> { table, rows ->
            executor.submit { upsertRows(table, (Json.parseToJsonElement(rows) as JsonArray).map(::withActorName)) }.get()
        }
        System.getProperties()[RECIPE_HOOK] = Function<String, String?> { id ->
            executor.submit<String?> { tables["recipes"]?.firstOrNull { it["id"].plain() == id }?.toString() }.get()
        }
        Thread { server.start() }.apply { isDaemon = true; start(); join() }
        val url = "http://127.0.0.1:${server.address.port}"
        System.setProperty(KEY_PROPERTY, ANON_KEY)
        System.setProperty(URL_PROPERTY, url)
        return url
    }

    private fun answer(exchange: HttpExchange) {
        val reply = try {
            val path = exchange.requestURI.rawPath
            val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.map {
                decode(it.substringBefore('=')) to decode(it.substringAfter('=', ""))
            }
            val body = exchange.requestBody.readBytes()
            when {
                path.startsWith("/auth/v1/") -> auth(exchange, path.removePrefix("/auth/v1/"), query, body)
                path == "/rest/v1/rpc/delete_user" -> deleteUser(exchange)
                path.startsWith("/rest/v1/") -> rest(exchange, decode(path.removePrefix("/rest/v1/")), query, body)
                path.startsWith("/storage/v1/object/") -> storage(exchange, path.removePrefix("/storage/v1/object/"), body)
                else -> throw Failure(json(404, buildJsonObject { put("message", "Not found") }))
            }
        } catch (f: Failure) {
            f.answer
        } catch (e: Exception) {
            json(500, buildJsonObject { put("message", e.toString()) })
        }
        exchange.responseHeaders.add("Content-Type", reply.type)
        exchange.sendResponseHeaders(reply.status, if (reply.bytes.isEmpty()) -1 else reply.bytes.size.toLong())
        exchange.responseBody.use { it.write(reply.bytes) }
    }

    private fun decode(s: String) = URLDecoder.decode(s, Charsets.UTF_8)
    private fun json(status: Int, value: JsonElement) = Answer(status, value.toString().toByteArray())
    private fun bodyObject(body: ByteArray): JsonObject =
        runCatching { Json.parseToJsonElement(body.decodeToString()).jsonObject }.getOrDefault(JsonObject(emptyMap()))
    private fun JsonObject.text(key: String) = (this[key] as? JsonPrimitive)?.contentOrNull
    private fun bearer(exchange: HttpExchange) = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()

    // ---- /auth/v1 ----

    private fun authError(status: Int, code: String, message: String) =
        Failure(json(status, buildJsonObject { put("code", status); put("error_code", code); put("msg", message) }))

    private fun userJson(u: User) = buildJsonObject {
        put("id", u.id)
        put("aud", "authenticated")
        put("role", "authenticated")
        put("email", u.email)
        put("email_confirmed_at", u.createdAt)
        put("confirmed_at", u.createdAt)
        put("created_at", u.createdAt)
        put("updated_at", Instant.now().toString())
        putJsonObject("app_metadata") { put("provider", "email"); putJsonArray("providers") { add(JsonPrimitive("email")) } }
        put("user_metadata", u.metadata)
        putJsonArray("identities") {}
    }

    private fun session(u: User): Answer {
        val b64 = Base64.getUrlEncoder().withoutPadding()
        val exp = Instant.now().epochSecond + TOKEN_SECONDS
        val payload = """{"sub":"${u.id}","email":"${u.email}","role":"authenticated","aud":"authenticated","exp":$exp}"""
        // Shaped like a JWT; the stand-in knows its tokens by value, so the last part is only a random tag.
        val access = b64.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray()) + "." +
            b64.encodeToString(payload.toByteArray()) + "." + UUID.randomUUID().toString().replace("-", "")
        val refresh = UUID.randomUUID().toString()
        accessTokens[access] = u.id
        refreshTokens[refresh] = u.id
        return json(200, buildJsonObject {
            put("access_token", access)
            put("token_type", "bearer")
            put("expires_in", TOKEN_SECONDS)
            put("expires_at", exp)
            put("refresh_token", refresh)
            put("user", userJson(u))
        })
    }

    private fun signedInUser(exchange: HttpExchange): User? = accessTokens[bearer(exchange)]?.let { users[it] }

    private fun auth(exchange: HttpExchange, endpoint: String, query: List<Pair<String, String>>, raw: ByteArray): Answer {
        val body = bodyObject(raw)
        val method = exchange.requestMethod
        return when {
            method == "POST" && endpoint == "signup" -> {
                val email = body.text("email")?.trim()?.lowercase().orEmpty()
                val password = body.text("password").orEmpty()
                if (!email.contains('@')) throw authError(400, "validation_failed", "Unable to validate email address: invalid format")
                if (password.length < 6) throw authError(422, "weak_password", "Password should be at least 6 characters.")
                if (users.values.any { it.email == email }) throw authError(422, "user_already_exists", "User already registered")
                val user = User(UUID.randomUUID().toString(), email, password, (body["data"] as? JsonObject) ?: JsonObject(emptyMap()), Instant.now().toString())
                users[user.id] = user
                session(user)
            }
            method == "POST" && endpoint == "token" -> when (query.firstOrNull { it.first == "grant_type" }?.second) {
                "password" -> {
                    val email = body.text("email")?.trim()?.lowercase()
                    val user = users.values.firstOrNull { it.email == email && it.password == body.text("password") }
                        ?: throw authError(400, "invalid_credentials", "Invalid login credentials")
                    session(user)
                }
                "refresh_token" -> {
                    val id = refreshTokens.remove(body.text("refresh_token"))
                        ?: throw authError(400, "refresh_token_not_found", "Invalid Refresh Token: Refresh Token Not Found")
                    session(users.getValue(id))
                }
                else -> throw authError(400, "unsupported_grant_type", "Unsupported grant type")
            }
            // Nothing is mailed; the answer is the same whether or not the address is known.
            method == "POST" && endpoint == "recover" -> json(200, JsonObject(emptyMap()))
            endpoint == "user" && (method == "GET" || method == "PUT") -> {
                val user = signedInUser(exchange) ?: throw authError(403, "bad_jwt", "invalid JWT: unable to parse or verify signature")
                if (method == "PUT") (body["data"] as? JsonObject)?.let { user.metadata = JsonObject(user.metadata + it) }
                json(200, userJson(user))
            }
            method == "POST" && endpoint == "logout" -> {
                val token = bearer(exchange)
                accessTokens.remove(token) ?: throw authError(403, "bad_jwt", "invalid JWT: unable to parse or verify signature")
                Answer(204)
            }
            else -> throw authError(404, "not_found", "Not found")
        }
    }

    // ---- /rest/v1 ----

    private fun restError(status: Int, code: String, message: String) = Failure(json(status, buildJsonObject {
        put("code", code); put("details", null as String?); put("hint", null as String?); put("message", message)
    }))

    private fun keyOf(table: String) = if (table == "cookbook_recipes") listOf("cookbook_id", "recipe_id") else listOf("id")

    private fun JsonElement?.plain(): String? = (this as? JsonPrimitive)?.contentOrNull

    private fun matches(row: JsonObject, filters: List<Pair<String, String>>) = filters.all { (column, expr) ->
        val op = expr.substringBefore('.')
        val arg = expr.substringAfter('.', "")
        val value = row[column].plain()
        when (op) {
            "eq" -> value == arg
            "in" -> value in arg.removePrefix("(").removeSuffix(")").split(',').map { it.trim().removeSurrounding("\"") }
            else -> throw restError(400, "PGRST100", "Unsupported operator \"$op\" on $column")
        }
    }

    private fun compare(a: JsonElement?, b: JsonElement?): Int {
        val x = a.plain()
        val y = b.plain()
        if (x == null || y == null) return if (x == y) 0 else if (x == null) 1 else -1
        val dx = (a as JsonPrimitive).takeUnless { it.isString }?.doubleOrNull
        val dy = (b as JsonPrimitive).takeUnless { it.isString }?.doubleOrNull
        return if (dx != null && dy != null) dx.compareTo(dy) else x.compareTo(y)
    }

    /** Writes [sent] into [table] on its key: the sent columns replace the stored ones. */
    private fun upsertRows(table: String, sent: List<JsonElement>) {
        val rows = tables.getOrPut(table) { mutableListOf() }
        val key = keyOf(table)
        sent.map { it as? JsonObject ?: throw restError(400, "PGRST102", "Each row must be an object") }.forEach { given ->
            val row = if (key == listOf("id") && (given["id"] == null || given["id"] is JsonNull)) {
                JsonObject(given + ("id" to JsonPrimitive(UUID.randomUUID().toString())))
            } else given
            val index = rows.indexOfFirst { old -> key.all { old[it].plain() == row[it].plain() } }
            if (index < 0) rows += row else rows[index] = JsonObject(rows[index] + row)
        }
    }

    private fun rest(exchange: HttpExchange, table: String, query: List<Pair<String, String>>, raw: ByteArray): Answer {
        if (exchange.requestHeaders.getFirst("apikey") != ANON_KEY) throw restError(401, "PGRST301", "Invalid API key")
        val user = signedInUser(exchange) ?: throw restError(401, "PGRST301", "JWT is missing or invalid")
        val rows = tables.getOrPut(table) { mutableListOf() }
        val filters = query.filter { it.first !in setOf("select", "order", "limit", "columns") }
        val visible = { row: JsonObject ->
            table != "shared_cookbook_shares" || (row["member_ids"] as? JsonArray).orEmpty().any { it.plain() == user.id }
        }
        return when (exchange.requestMethod) {
            "GET" -> {
                var result = rows.filter { visible(it) && matches(it, filters) }
                query.firstOrNull { it.first == "order" }?.second?.split(',')?.reversed()?.forEach { term ->
                    val column = term.substringBefore('.')
                    val desc = term.split('.').contains("desc")
                    result = result.sortedWith { a, b -> compare(a[column], b[column]).let { if (desc) -it else it } }
                }
                json(200, JsonArray(result.take(query.firstOrNull { it.first == "limit" }?.second?.toIntOrNull() ?: Int.MAX_VALUE)))
            }
            "POST" -> {
                val sent = when (val parsed = runCatching { Json.parseToJsonElement(raw.decodeToString()) }.getOrNull()) {
                    is JsonArray -> parsed
                    is JsonObject -> listOf(parsed)
                    else -> throw restError(400, "PGRST102", "Empty or invalid json")
                }
                upsertRows(table, sent)
                Answer(201)
            }
            "DELETE" -> {
                rows.removeAll { visible(it) && matches(it, filters) }
                Answer(204)
            }
            else -> throw restError(405, "PGRST117", "Unsupported HTTP method: ${exchange.requestMethod}")
        }
    }

    private fun deleteUser(exchange: HttpExchange): Answer {
        val user = signedInUser(exchange) ?: throw restError(401, "PGRST301", "JWT is missing or invalid")
        users.remove(user.id)
        accessTokens.values.removeAll { it == user.id }
        refreshTokens.values.removeAll { it == user.id }
        return Answer(204)
    }

    // ---- /storage/v1 ----

    private fun storageError(status: Int, error: String, message: String) =
        Failure(json(status, buildJsonObject { put("statusCode", status.toString()); put("error", error); put("message", message) }))

    private fun storage(exchange: HttpExchange, rawPath: String, body: ByteArray): Answer {
        val path = decode(rawPath)
        val public = path.startsWith("public/")
        val tail = path.removePrefix("public/")
        val bucket = tail.substringBefore('/')
        val name = tail.substringAfter('/', "")
        if (bucket != BUCKET) throw storageError(404, "Bucket not found", "Bucket not found")
        return when {
            public && exchange.requestMethod == "GET" -> objects[name]?.let { (bytes, type) -> Answer(200, bytes, type) }
                ?: throw storageError(404, "not_found", "Object not found")
            // The app's uploads all say x-upsert: true, so an object at the path is replaced.
            !public && exchange.requestMethod == "POST" -> {
                if (exchange.requestHeaders.getFirst("apikey") != ANON_KEY) throw storageError(401, "Unauthorized", "Invalid API key")
                signedInUser(exchange) ?: throw storageError(403, "Unauthorized", "invalid signature")
                if (name.isEmpty()) throw storageError(400, "Invalid key", "Invalid key: $path")
                objects[name] = body to (exchange.requestHeaders.getFirst("Content-Type") ?: "application/octet-stream")
                json(200, buildJsonObject { put("Key", "$bucket/$name"); put("Id", UUID.randomUUID().toString()) })
            }
            else -> throw storageError(405, "Method not allowed", "Method not allowed")
        }
    }

    /**
     * Hands BackendStandIn the calls that write its rows here. Its ensureStarted() calls this on the class that
     * serves, whichever sandbox loaded it; the rows go through ROWS_HOOK to the Supabase stand-in that serves.
     */
    internal fun linkBackend() {
        BackendStandIn.onCookbookImported = ::addImportedCookbook
        BackendStandIn.onShareChanged = ::addShare
        BackendStandIn.pushedRecipe = ::publicRecipe
    }

    /** The columns of a recipes row and the public recipe's fields they hold. */
    private val recipeColumns = listOf("description" to "description", "cook_time" to "cookTime", "calories" to "calories",
        "servings" to "servings", "nutrition" to "nutrition", "ingredients" to "ingredients", "steps" to "steps", "labels" to "labels",
        "image_url" to "coverImage", "video_url" to "videoUrl", "source_url" to "sourceUrl", "gallery_urls" to "galleryUrls")

    /** The recipes row [id] that an account pushed, in the fields of a public recipe; null when there is none. */
    private fun publicRecipe(id: String): JsonObject? {
        @Suppress("UNCHECKED_CAST")
        val hook = System.getProperties()[RECIPE_HOOK] as? Function<String, String?> ?: return null
        val row = hook.apply(id)?.let { Json.parseToJsonElement(it).jsonObject } ?: return null
        return buildJsonObject {
            put("id", id); put("title", row["title"]!!)
            recipeColumns.forEach { (column, field) -> row[column]?.takeIf { it !is JsonNull }?.let { put(field, it) } }
        }
    }

    // ---- rows of the backend stand-in's cookbook import ----

    /** The copy of a public cookbook made for [user]: {cookbookId, title, importedAt, recipes: [public recipe JSON]}. */
    private fun addImportedCookbook(user: String, cookbook: JsonObject) {
        @Suppress("UNCHECKED_CAST")
        val hook = System.getProperties()[ROWS_HOOK] as? BiConsumer<String, String> ?: return // not started: no rows
        // The app reads timestamps as yyyy-MM-dd'T'HH:mm:ss.SSS'Z'.
        val at = Instant.parse(cookbook.text("importedAt")).truncatedTo(ChronoUnit.MILLIS).toString()
        val id = cookbook.text("cookbookId")
        val recipes = (cookbook["recipes"] as? JsonArray).orEmpty().map { it.jsonObject }
        hook.accept("recipes", JsonArray(recipes.map { r ->
            buildJsonObject {
                put("id", r["id"]!!); put("user_id", user); put("title", r["title"]!!)
                recipeColumns.forEach { (column, field) -> r[field]?.let { put(column, it) } }
                put("created_at", at); put("added_at", at); put("updated_at", at)
            }
        }).toString())
        hook.accept("cookbooks", JsonArray(listOf(buildJsonObject {
            put("id", id); put("user_id", user); put("title", cookbook.text("title")); putJsonArray("tags") {}
            put("created_at", at); put("updated_at", at)
        })).toString())
        hook.accept("cookbook_recipes", JsonArray(recipes.map { r ->
            buildJsonObject { put("cookbook_id", id); put("recipe_id", r["id"]!!) }
        }).toString())
    }

    // ---- rows of the backend stand-in's shared cookbook share and join ----

    /** [share] as BackendStandIn.onShareChanged hands it; [joinedBy] the user who joined, or null when it was made. */
    private fun addShare(share: JsonObject, joinedBy: String?) {
        @Suppress("UNCHECKED_CAST")
        val hook = System.getProperties()[ROWS_HOOK] as? BiConsumer<String, String> ?: return
        val now = Instant.now().truncatedTo(ChronoUnit.MILLIS).toString()
        hook.accept("shared_cookbook_shares", JsonArray(listOf(buildJsonObject {
            put("id", share["shareId"]!!); put("cookbook_id", share["cookbookId"]!!); put("owner_id", share["ownerId"]!!)
            put("invite_code", share["inviteCode"]!!); put("is_active", true); put("member_ids", share["memberIds"]!!)
            put("created_at", Instant.parse(share.text("createdAt")).truncatedTo(ChronoUnit.MILLIS).toString()); put("updated_at", now)
        })).toString())
        if (joinedBy != null) hook.accept("shared_cookbook_activity", JsonArray(listOf(buildJsonObject {
            put("cookbook_id", share["cookbookId"]!!); put("actor_user_id", joinedBy); put("event_type", "member_joined"); put("created_at", now)
        })).toString())
    }

    /** A row with an actor_user_id gets the actor_name the backend reads from that user: the display name, else the e-mail's first part. */
    private fun withActorName(row: JsonElement): JsonElement {
        val user = (row as? JsonObject)?.text("actor_user_id")?.let { users[it] } ?: return row
        return JsonObject(row.jsonObject + ("actor_name" to JsonPrimitive(user.metadata.text("display_name") ?: user.email.substringBefore('@'))))
    }
}
