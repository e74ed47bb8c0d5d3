package com.example.pullit.data.sync

import com.example.pullit.auth.AuthManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * App-wide, fire-and-forget sync facade.
 *
 * Repositories call this object after their local writes. It delegates to a
 * [SyncScheduler] built over the [SyncEngine].
 *
 *  - [init] once with the constructed SyncEngine + an AuthManager supplying the
 *    current uid.
 *  - [enqueuePush] forwards to the scheduler's push queue.
 *  - [pullNow]/[pushNow] are the suspend entry points for user-initiated actions.
 *
 * Every direct engine call is swallowed+logged so a sync failure never crashes the
 * local app. The `delete*` hooks call the matching [SyncEngine] `delete*` on a
 * background scope.
 *
 * Until [init] is called it no-ops.
 */
object AppSyncScheduler {

    /**
     * Volatile so calls on other threads see the writes made by init.
     */
    @Volatile private var instance: SyncScheduler? = null
    /** The constructed engine — used for the direct engine calls below. */
    @Volatile private var realEngine: SyncEngine? = null
    /** Reads the current signed-in uid (mirrors the scheduler's uid provider). */
    @Volatile private var uid: (() -> String?)? = null
    /** App-lifetime scope on [Dispatchers.IO]; SupervisorJob keeps one failed delete
     *  from cancelling the others. */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Wire the app-wide scheduler over [engine], resolving uid from [auth]'s current
     * user. Idempotent (first call wins).
     */
    fun init(engine: SyncEngine, auth: AuthManager) {
        // Only the first call wires anything; later calls return here and keep the engine and uid
        // from the first call.
        if (instance != null) return
        realEngine = engine
        // The lambda reads auth.userId on each call, so after sign-in changes it gives the current
        // user, not the one from init time.
        uid = { auth.userId.value }
        // instance is written last, after realEngine and uid, so a non-null scheduler means the
        // direct engine calls are wired too.
        instance = SyncScheduler(
            SyncEngineAdapter(engine),
            { auth.userId.value },
            scope,
        )
    }

    /** Queues a push of locally-changed rows on the scheduler. */
    fun enqueuePush() { instance?.enqueuePush() }

    /** Runs the scheduler's pull right now (manual sync). */
    suspend fun pullNow() { instance?.pullNow() }

    /** Runs the scheduler's push right now. */
    suspend fun pushNow() { instance?.pushNow() }

    /**
     * Refresh of the shared cookbooks this user has joined. No-op when the engine
     * isn't wired or there's no user. Failures are logged, never rethrown.
     */
    suspend fun pullJoinedSharedCookbooksNow() {
        val engine = realEngine ?: return
        // Signed out means no remote call is made and nothing is logged.
        val userId = uid?.invoke() ?: return
        runCatching {
            engine.pullJoinedSharedCookbooks(userId)
        }.onFailure { e ->
            System.err.println("[AppSyncScheduler] pullJoinedSharedCookbooks failed: ${e.message}")
        }
    }

    private fun launchDelete(block: suspend (SyncEngine, String) -> Unit) {
        val engine = realEngine ?: return
        // The uid is read when the delete is requested, not when the coroutine runs. A sign-out in
        // between still deletes under the user who asked.
        val userId = uid?.invoke() ?: return
        // The call returns at once. Callers get no result and no ordering between deletes.
        scope.launch {
            // A failed delete is only logged, so the scope and other pending deletes keep running.
            runCatching { block(engine, userId) }
                .onFailure { e -> System.err.println("[AppSyncScheduler] delete failed: ${e.message}") }
        }
    }

    /** Remote-delete a recipe. Fire-and-forget. */
    fun deleteRecipe(recipeId: String) {
        launchDelete { engine, userId -> engine.deleteRecipe(recipeId, userId) }
    }

    /** Remote-delete recipes. Fire-and-forget. */
    fun deleteRecipes(ids: List<String>) {
        launchDelete { engine, userId -> engine.deleteRecipes(ids, userId) }
    }

    /** Remote-delete a cookbook. Fire-and-forget. */
    fun deleteCookbook(cookbookId: String) {
        launchDelete { engine, userId -> engine.deleteCookbook(cookbookId, userId) }
    }

    /** Remote-delete a meal-plan item. Fire-and-forget. */
    fun deleteMealPlanItem(id: String) {
        launchDelete { engine, userId -> engine.deleteMealPlanItem(id, userId) }
    }

    /** Remote-delete ALL meal-plan items for this user. Fire-and-forget. */
    fun deleteAllMealPlanItems() {
        launchDelete { engine, userId -> engine.deleteAllMealPlanItems(userId) }
    }

    /** Remote-delete grocery items. Fire-and-forget. */
    fun deleteGroceryItems(ids: List<String>) {
        launchDelete { engine, userId -> engine.deleteGroceryItems(ids, userId) }
    }

    /** Remote-delete ALL grocery items for this user. Fire-and-forget. */
    fun deleteAllGroceryItems() {
        launchDelete { engine, userId -> engine.deleteAllGroceryItems(userId) }
    }

    /** Remote-delete ALL grocery items for this user, awaiting the result.
     *  Failures are logged, never rethrown. */
    suspend fun deleteAllGroceryItemsNow() {
        val engine = realEngine ?: return
        val userId = uid?.invoke() ?: return
        // Unlike deleteAllGroceryItems, this runs on the caller's coroutine, so the caller resumes
        // only after the remote delete finishes or fails.
        runCatching { engine.deleteAllGroceryItems(userId) }
            .onFailure { e -> System.err.println("[AppSyncScheduler] deleteAllGroceryItemsNow failed: ${e.message}") }
    }

    /** Remote-delete CHECKED grocery items only. Fire-and-forget. */
    fun deleteCheckedGroceryItems() {
        launchDelete { engine, userId -> engine.deleteCheckedGroceryItems(userId) }
    }

    /** Remote-delete a cooking log. Fire-and-forget. */
    fun deleteCookingLog(id: String) {
        launchDelete { engine, userId -> engine.deleteCookingLog(id, userId) }
    }

    /**
     * Add a recipe to a JOINED shared cookbook.
     *
     * @return true on success, false when not wired, signed out, or on any failure.
     */
    suspend fun addRecipeToJoinedSharedCookbookNow(recipeId: String, cookbookId: String): Boolean {
        val engine = realEngine ?: return false
        val userId = uid?.invoke() ?: return false
        // The trailing true turns a completed call into success. Any exception falls through to
        // getOrDefault(false).
        return runCatching { engine.addRecipeToJoinedSharedCookbook(recipeId, cookbookId, userId); true }
            .onFailure { e -> System.err.println("[AppSyncScheduler] shared cookbook add failed: ${e.message}") }
            .getOrDefault(false)
    }

    /** Removal from a JOINED shared cookbook. Same failure semantics as the add variant. */
    suspend fun removeRecipeFromJoinedSharedCookbookNow(recipeId: String, cookbookId: String): Boolean {
        val engine = realEngine ?: return false
        val userId = uid?.invoke() ?: return false
        return runCatching { engine.removeRecipeFromJoinedSharedCookbook(recipeId, cookbookId, userId); true }
            .onFailure { e -> System.err.println("[AppSyncScheduler] shared cookbook remove failed: ${e.message}") }
            .getOrDefault(false)
    }

    /** The wired scheduler, or null before [init]. */
    internal val scheduler: SyncScheduler?
        get() = instance
}
