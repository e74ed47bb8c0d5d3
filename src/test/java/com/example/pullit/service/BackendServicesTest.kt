/*
 * Runs the app's HTTP service objects against BackendStandIn, which is started before every test,
 * while ApiClient reads the caller from the mutable user field. Each call to newUser switches that
 * field to a fresh UUID, and assigning user directly switches identity mid-test, so the next
 * request goes out as that user. expectError turns an expected ApiError into a value so a test can
 * check its HTTP code and userMessage. If the block returns normally, expectError fails the test.
 * The tests cover family groups, membership status and referral refusals, grocery categorisation
 * and pool recipe recommendations.
 */
package com.example.pullit.service

import androidx.test.core.app.ApplicationProvider
import com.example.pullit.data.model.MembershipStatus
import com.example.pullit.stubs.BackendStandIn
import com.example.pullit.util.AppLanguage
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The services of the first commit against the backend stand-in on 127.0.0.1, one job a test. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BackendServicesTest {
    /** The user ApiClient sends; each test signs in fresh users, so the stand-in's state never leaks. */
    private var user: String? = null

    /**
     * Setting user is a side effect here, so the returned id stays the sender of every later
     * request until the next call or a direct assignment.
     */
    private fun newUser() = UUID.randomUUID().toString().also { user = it }

    @Before
    fun startStandIn() {
        BackendStandIn.ensureStarted()
        // The provider is a lambda that reads the field on each call, not a captured value, so
        // later newUser calls take effect without registering it again.
        ApiClient.setUserIdProvider { user }
    }

    /**
     * Only ApiError is caught; any other exception propagates and fails the test with its own
     * error.
     */
    private suspend fun <T> expectError(block: suspend () -> T): ApiError {
        try {
            block()
        } catch (e: ApiError) {
            return e
        }
        fail("expected an ApiError")
        // Assert.fail is a Java void method that Kotlin types as Unit, so this throwing call gives
        // the function a Nothing-typed ending that satisfies the ApiError return type.
        error("unreachable")
    }

    @Test
    fun familyGroupIsCreatedJoinedByCodeAndLeft() = runBlocking {
        val owner = newUser()
        // One GroupManager per user keeps each side's cached group.value separate, so the owner's
        // copy stays stale until it is fetched again.
        val ownerGroups = GroupManager()
        ownerGroups.createGroup()
        val created = ownerGroups.group.value!!
        assertTrue(created.isOwner)
        val code = created.inviteCode!!

        val member = newUser()
        val memberGroups = GroupManager()
        // The code is trimmed and upper-cased before it is sent.
        memberGroups.joinGroup("  ${code.lowercase()} ")
        assertEquals(created.id, memberGroups.group.value!!.id)
        // Members are expected in join order, with the owner first.
        assertEquals(listOf(owner, member), memberGroups.group.value!!.members.map { it.userId })
        assertFalse(memberGroups.group.value!!.isOwner)

        memberGroups.leaveGroup()
        assertNull(memberGroups.group.value)
        // leaveGroup went out as the member, so identity is switched back before the owner
        // refreshes.
        user = owner
        // This refreshes ownerGroups' cached group, which still listed the member from before the
        // leave.
        ownerGroups.fetchGroupSuspending()
        assertEquals(listOf(owner), ownerGroups.group.value!!.members.map { it.userId })
    }

    @Test
    fun groupErrorsReachTheUserAsTheServersDetail() = runBlocking {
        newUser()
        val groups = GroupManager()
        // An unknown code is expected to come back as HttpError 404, with the server's detail text
        // surfaced as userMessage.
        val unknown = expectError { groups.joinGroup("ZZZZZZ") } as ApiError.HttpError
        assertEquals(404, unknown.code)
        assertEquals("Invite code not found", unknown.userMessage)

        groups.createGroup()
        // Only the message is checked here; the error is not cast, so its subtype is left open.
        val owner = expectError { groups.leaveGroup() }
        assertEquals("The owner can't leave; dissolve the shared space instead", owner.userMessage)
        // Dissolving is the owner's way out, and it clears the cached group just as leaving does
        // for a member.
        groups.dissolveGroup()
        assertNull(groups.group.value)
    }

    @Test
    fun membershipStatusReadsFreeWithImportsLeft() = runBlocking {
        val me = newUser()
        // MembershipManager takes its own user-id provider rather than relying only on the one set
        // on ApiClient.
        val membership = MembershipManager(ApplicationProvider.getApplicationContext())
        membership.bindUserIdProvider { me }
        membership.fetchStatusSuspending()
        val status = membership.status.value!!
        assertEquals(MembershipStatus.Tier.FREE, status.tier)
        assertFalse(membership.isActive)
        // A fresh free account is expected to have 5 weekly imports left.
        assertEquals(5, membership.weeklyRemaining)
        assertTrue(membership.referralCode.isNotBlank())
        assertFalse(membership.isStatusRefreshUnavailable.value)
    }

    @Test
    fun referralAndSeatGroupsAreRefusedWhileUnpaid() = runBlocking {
        val referrer = newUser()
        // The referral code is read while bound to the referrer, so it is theirs and not the
        // redeemer's.
        val theirs = MembershipManager(ApplicationProvider.getApplicationContext()).apply { bindUserIdProvider { referrer } }
        theirs.fetchStatusSuspending()
        val code = theirs.referralCode

        val me = newUser()
        val mine = MembershipManager(ApplicationProvider.getApplicationContext()).apply { bindUserIdProvider { me } }
        // An unpaid user redeeming a referral gets 403, and joining a seat group with the unknown
        // code "abcd" gets 404.
        val refused = expectError { mine.redeemInviteCode(code) } as ApiError.HttpError
        assertEquals(403, refused.code)
        assertEquals("Referral rewards are not available", refused.userMessage)
        assertEquals(404, (expectError { mine.joinMembershipGroup("abcd") } as ApiError.HttpError).code)
        // The fetch itself succeeds and leaves membershipGroup null for a user in no group.
        mine.fetchMembershipGroupSuspending()
        assertNull(mine.membershipGroup.value)
    }

    @Test
    fun groceryItemsAreSortedIntoCategories() = runBlocking {
        newUser()
        // The expected category names are the English ones, so the language is pinned before the
        // call.
        AppLanguage.storedLanguage = "en"
        val items = listOf("Tomatoes", "milk", "chicken breast", "mystery powder")
            .map { CategorizeGroceryItemRequest(it, "1", listOf("r1")) }
        val categories = GroceryCategorizeService.categorize(items)!!
        // Map equality ignores entry order, so only each category name and its item names are
        // checked, not the order of categories.
        assertEquals(
            mapOf(
                "Meat & Seafood" to listOf("chicken breast"),
                "Produce" to listOf("Tomatoes"),
                "Dairy & Eggs" to listOf("milk"),
                "Other" to listOf("mystery powder"),
            ),
            categories.associate { c -> c.name to c.items.map { it.name } },
        )
        // An empty request list yields an empty list rather than null.
        assertEquals(emptyList<CategorizeGroceryCategory>(), GroceryCategorizeService.categorize(emptyList()))
    }

    @Test
    fun poolRecipesAreRecommendedByTheShareOfTheirIngredientsGiven() = runBlocking {
        newUser()
        // "eggs" and "Tomato" are expected to match case- and plural-insensitively:
        // matchedIngredients come back as "tomato" and "egg", lower-case and singular, in that
        // order.
        val matches = RecipePoolRecommendationService.recommend(listOf("eggs", "Tomato"))
        assertEquals(listOf("Tomato and egg stir-fry", "Sweet corn soup", "Egg fried rice"), matches.map { it.title })
        assertEquals(listOf("tomato", "egg"), matches.first().matchedIngredients)
        assertTrue("scallion" in matches.first().missingIngredients)
        // With 2 of the recipe's ingredients given and the expected 2/6 ≈ 0.333, the recipe has 6
        // ingredients; the 0.001 tolerance absorbs floating-point rounding.
        assertEquals(2.0 / 6, matches.first().matchScore, 0.001)
        // Giving no ingredients recommends nothing.
        assertEquals(emptyList<Any>(), RecipePoolRecommendationService.recommend(emptyList()))
    }
}
