/*
 * Exercises SyncEngine and the sharing services end to end against the servers that StandIns
 * starts. Each install() is a fresh in-memory Room database, so two installs act as two devices.
 * signUp registers a random address through the shared Supabase client and points ApiClient at the
 * new user, so every signUp switches the account that later calls use. Rows are marked dirty
 * locally, pushed through SyncEngine or a SyncScheduler, then pulled into another install or read
 * back with SupabaseRemoteDataSource. The tests cover round-trips and deletes, image uploads,
 * batched cooking-log photos, group and shared-cookbook pulls, and handing over signed-out rows on
 * sign-up.
 */
package com.example.pullit.sync

import android.content.Context
import android.util.Base64
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.example.pullit.auth.AuthManager
import com.example.pullit.auth.SupabaseManager
import com.example.pullit.data.local.AppDatabase
import com.example.pullit.data.model.Cookbook
import com.example.pullit.data.model.CookingLog
import com.example.pullit.data.model.GroceryItem
import com.example.pullit.data.model.MealPlanItem
import com.example.pullit.data.model.Recipe
import com.example.pullit.data.sync.MigrationService
import com.example.pullit.data.sync.SupabaseRemoteDataSource
import com.example.pullit.data.sync.SyncEngine
import com.example.pullit.data.sync.SyncEngineAdapter
import com.example.pullit.data.sync.SyncScheduler
import com.example.pullit.data.sync.markDirty
import com.example.pullit.service.ApiClient
import com.example.pullit.service.CookingLogPhotoUploaderImpl
import com.example.pullit.service.GroupManager
import com.example.pullit.service.RecipeImageUploaderImpl
import com.example.pullit.service.SharedCookbookActivityType
import com.example.pullit.service.SharedCookbookService
import com.example.pullit.stubs.StandIns
import com.example.pullit.stubs.SupabaseStandIn
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import java.io.File
import java.net.URL
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Sync against the Supabase stand-in: each "install" is its own local database, signed in as one account. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CloudSyncTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun startStandIns() {
        StandIns.ensureStarted()
    }

    /**
     * Main-thread queries are allowed because the DAO calls run inside runBlocking on the test
     * thread.
     */
    private fun install() = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()

    private suspend fun signUp(): String {
        val auth = SupabaseManager.client.auth
        // The random address keeps each sign-up from clashing with accounts that other tests
        // create on the same server.
        auth.signUpWith(Email) { email = "cook-${UUID.randomUUID()}@example.com"; password = "secret1" }
        val id = auth.currentUserOrNull()!!.id
        // GroupManager and SharedCookbookService requests go through ApiClient, so they are sent
        // as this account.
        ApiClient.setUserIdProvider { id }
        return id
    }

    @Test
    fun rowsSavedInOneInstallReachTheOtherAndADeleteFollows() = runBlocking {
        val uid = signUp()
        val first = install()
        val second = install()
        val engine = SyncEngine(first)
        val scope = CoroutineScope(Dispatchers.IO)
        // Both schedulers share one scope, which is cancelled at the end so their coroutines do
        // not outlive the test.
        val firstSync = SyncScheduler(SyncEngineAdapter(engine), { uid }, scope)
        val secondSync = SyncScheduler(SyncEngineAdapter(SyncEngine(second)), { uid }, scope)
        first.recipeDao().upsertAll(listOf(Recipe("r1", "Soup").markDirty(), Recipe("r2", "Salad").markDirty()))
        first.cookbookDao().upsert(Cookbook("c1", "Weeknights", recipeIdsJson = """["r1","r2"]""").markDirty())
        first.mealPlanDao().upsert(MealPlanItem("m1", recipeId = "r1", servings = 3, mealType = "dinner").markDirty())
        first.groceryDao().upsert(GroceryItem("g1", "Leeks", "2", fromRecipesJson = """["Soup"]""").markDirty())
        // CookingLog is flagged with needsSync directly instead of through markDirty.
        first.cookingLogDao().upsert(CookingLog("l1", recipeId = "r1", note = "More salt", ratingRaw = "success", needsSync = true))
        firstSync.pushNow()
        // An empty dirty list shows that pushNow cleared the flags once the upload succeeded.
        assertTrue(first.recipeDao().getDirty().isEmpty())

        secondSync.pullNow()
        // Sorting is needed because the pull's row order is not asserted.
        assertEquals(listOf("Salad", "Soup"), second.recipeDao().getAllList().map { it.title }.sorted())
        // The pulled row carries the pushing account as its owner.
        assertEquals(uid, second.recipeDao().getById("r1")!!.ownerUserId)
        assertEquals("""["r1","r2"]""", second.cookbookDao().getById("c1")!!.recipeIdsJson)
        assertEquals(3, second.mealPlanDao().getAllList().single().servings)
        assertEquals("Leeks", second.groceryDao().getAllList().single().name)
        assertEquals("success", second.cookingLogDao().getAllList().single().ratingRaw)

        // The delete goes through the first install's engine, not its DAO, so the server learns of
        // it. The second install's pull is then expected to drop r2 and strip it from cookbook
        // c1's id list.
        engine.deleteRecipe("r2", uid)
        secondSync.pullNow()
        assertEquals(listOf("r1"), second.recipeDao().getAllList().map { it.id })
        assertEquals("""["r1"]""", second.cookbookDao().getById("c1")!!.recipeIdsJson)
        scope.cancel()
    }

    @Test
    fun aLocalCoverImageIsUploadedAndTheRowCarriesItsUrl() = runBlocking {
        val uid = signUp()
        val db = install()
        val cover = File(context.cacheDir, "cover.jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        // The original photo is in the single path field while the list of them is empty.
        val original = File(context.cacheDir, "original.jpg").apply { writeBytes(byteArrayOf(5, 6)) }
        db.recipeDao().upsert(
            Recipe("r9", "Pie", coverImagePath = cover.path, originalImagePath = original.path, originalImagePathsJson = "[]").markDirty(),
        )
        SyncEngine(db, photoUploader = RecipeImageUploaderImpl(context)).pushAll(uid)

        // The expected public URL is built from the server base, the recipe-images bucket, the
        // user id, the recipe id and the file name.
        val url = "${SupabaseStandIn.ensureStarted()}/storage/v1/object/public/recipe-images/$uid/r9/cover.jpg"
        val local = db.recipeDao().getById("r9")!!
        // After a successful upload, the local path is expected to be replaced by the URL and the
        // row marked as synced.
        assertEquals(url, local.coverImagePath)
        assertFalse(local.needsSync)
        val row = SupabaseRemoteDataSource().fetchRecipes(uid).single()
        assertEquals(url, row.coverImagePath)
        // imageUrl is expected to mirror the cover URL.
        assertEquals(url, row.imageUrl)
        // Reading the object back shows the bytes were really uploaded, not just the URL written.
        assertTrue(URL(url).readBytes().isNotEmpty())
        // The single original photo is expected to be uploaded as original-1.jpg beside the cover.
        assertEquals(url.replace("cover.jpg", "original-1.jpg"), local.originalImagePath)
    }

    @Test
    fun aLogsLocalPhotosGoUpThreeAtATimeAndTheRestWaitOnTheDevice() = runBlocking {
        val uid = signUp()
        val db = install()
        // Each photo is one distinct byte, 1 to 4, so the final assertion can tell the uploads
        // apart by content.
        val photos = (1..4).map { Base64.encodeToString(byteArrayOf(it.toByte()), Base64.NO_WRAP) }
        db.cookingLogDao().upsert(CookingLog("l4", recipeId = "r1", localPhotosJson = Json.encodeToString(photos), needsSync = true))
        val engine = SyncEngine(db, cookingLogPhotoUploader = CookingLogPhotoUploaderImpl())
        engine.pushAll(uid)
        val first = db.cookingLogDao().getAllList().single()
        // One push uploads only three photos; the fourth stays base64-encoded in localPhotosJson.
        assertEquals(3, Json.decodeFromString<List<String>>(first.photoPathsJson!!).size)
        assertEquals(listOf(photos[3]), Json.decodeFromString<List<String>>(first.localPhotosJson!!))

        // The row is flagged again so the next push picks it up for the remaining photo.
        db.cookingLogDao().upsert(first.copy(needsSync = true))
        engine.pushAll(uid)
        val second = db.cookingLogDao().getAllList().single()
        // The fourth photo gets a file of its own, next to the first three.
        val urls = Json.decodeFromString<List<String>>(second.photoPathsJson!!)
        // Reading one byte per URL and getting 1, 2, 3, 4 shows all four were uploaded and kept in
        // order.
        assertEquals(listOf(1, 2, 3, 4), urls.map { URL(it).readBytes().single().toInt() })
        // Once nothing is left to upload, the local list is expected to be null rather than an
        // empty list.
        assertEquals(null, second.localPhotosJson)
    }

    @Test
    fun aFamilyGroupsSharedPlanItemsReachItsOtherMember() = runBlocking {
        val owner = signUp()
        // createGroup runs as the owner because signUp just pointed ApiClient at them.
        val ownersGroup = GroupManager().apply { createGroup() }
        val group = ownersGroup.group.value!!
        val ownersPhone = install()
        ownersPhone.mealPlanDao().upsert(MealPlanItem("s1", note = "Taco night", groupId = group.id, createdByUserId = owner).markDirty())
        // groupIdProvider tells the engine which group the shared plan item belongs to.
        SyncEngine(ownersPhone, groupIdProvider = { ownersGroup.group.value?.id }).pushAll(owner)

        val member = signUp()
        // After the second signUp, the join runs as the member.
        val membersGroup = GroupManager().apply { joinGroup(group.inviteCode!!) }
        val membersPhone = install()
        // The member never pushed anything, so the item can reach this install only through the
        // group.
        SyncEngine(membersPhone, groupIdProvider = { membersGroup.group.value?.id }).pullAll(member)
        val item = membersPhone.mealPlanDao().getAllList().single()
        assertEquals("Taco night", item.note)
        assertEquals(group.id, item.groupId)
        assertEquals(owner, item.createdByUserId)
    }

    @Test
    fun aCookbookSharedByCodeComesDownWithItsRecipeInTheJoinersPull() = runBlocking {
        val owner = signUp()
        val ownersPhone = install()
        ownersPhone.recipeDao().upsert(Recipe("shared-r", "Dumplings").markDirty())
        ownersPhone.cookbookDao().upsert(Cookbook("shared-c", "Sundays", recipeIdsJson = """["shared-r"]""").markDirty())
        SyncEngine(ownersPhone).pushAll(owner)
        // The share is created after the push, so the cookbook and its recipe already exist on the
        // server.
        val code = SharedCookbookService.createShare("shared-c").inviteCode

        val member = signUp()
        assertEquals("shared-c", SharedCookbookService.join(code).cookbookId)
        val membersPhone = install()
        // The pull that follows a join (AppSyncScheduler.pullJoinedSharedCookbooksNow).
        SyncEngine(membersPhone).pullJoinedSharedCookbooks(member)
        val cookbook = membersPhone.cookbookDao().getById("shared-c")!!
        assertEquals(owner, cookbook.ownerUserId)
        assertEquals("""["shared-r"]""", cookbook.recipeIdsJson)
        assertEquals("Dumplings", membersPhone.recipeDao().getById("shared-r")!!.title)
        // The join is expected to be logged as exactly one MEMBER_JOINED activity.
        assertEquals(SharedCookbookActivityType.MEMBER_JOINED, SharedCookbookService.activities("shared-c").single().eventType)
    }

    @Test
    fun signingInHandsOnTheRowsMadeSignedOutButNotThoseAnEarlierAccountPulled() = runBlocking {
        val a = signUp()
        // Account a pushes a plan item from a throwaway install.
        SyncEngine(install().apply { mealPlanDao().upsert(MealPlanItem("a-plan", note = "Soup").markDirty()) }).pushAll(a)
        // The phone is registered through AppDatabase.setInstanceForTest before AuthManager is
        // built on it.
        val phone = install().also(AppDatabase::setInstanceForTest)
        val engine = SyncEngine(phone)
        // This pull gives the phone a row that belongs to account a.
        engine.pullAll(a)
        SupabaseManager.client.auth.signOut()
        // "mine" is created after sign-out, so it belongs to no account yet.
        phone.recipeDao().upsert(Recipe("mine", "Toast").markDirty())
        val auth = AuthManager(phone, MigrationService(context, engine))
        // Signing up a new account through AuthManager with MigrationService is expected to hand
        // over only the signed-out recipe, leaving a's pulled plan item with a.
        auth.signUp("cook-${UUID.randomUUID()}@example.com", "secret1")
        val remote = SupabaseRemoteDataSource()
        assertEquals(listOf("mine"), remote.fetchRecipes(auth.currentUserId!!).map { it.id })
        assertTrue(remote.fetchMealPlanItems(auth.currentUserId!!).isEmpty())
        assertEquals(listOf("a-plan"), remote.fetchMealPlanItems(a).map { it.id })
    }
}
