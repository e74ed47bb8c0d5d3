/*
 * Reads, writes and removes the app's synced data in Supabase tables through the Postgrest plugin
 * of one SupabaseClient, acting as the remote side of the RemoteDataSource contract. Fetch methods
 * select rows filtered by user_id, group_id, an is_active flag or a list of ids, and decode them
 * into the matching Supabase* row classes. Upserts send each whole list to its table in one
 * request, and deletes run filtered delete queries. The class holds no state besides the client,
 * so its methods can be called in any order, and the multi-step deletes run their queries one
 * after another.
 */
package com.example.pullit.data.sync

import com.example.pullit.auth.SupabaseManager
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.postgrest

/**
 * client defaults to the shared instance from SupabaseManager; any other SupabaseClient passed
 * here is used for every query instead.
 */
class SupabaseRemoteDataSource(
    private val client: SupabaseClient = SupabaseManager.client,
) : RemoteDataSource {

    // ── Fetch ─────────────────────────────────────────────────────────────────

    override suspend fun fetchRecipes(userId: String): List<SupabaseRecipe> =
        client.postgrest.from("recipes").select {
            filter { eq("user_id", userId) }
        }.decodeList()

    /**
     * Shared variants query the same tables as their per-user twins but filter on group_id, so the
     * rows returned depend on the group rather than on user_id.
     */
    override suspend fun fetchSharedRecipes(groupId: String): List<SupabaseRecipe> =
        client.postgrest.from("recipes").select {
            filter { eq("group_id", groupId) }
        }.decodeList()

    override suspend fun fetchCookbooks(userId: String): List<SupabaseCookbook> =
        client.postgrest.from("cookbooks").select {
            filter { eq("user_id", userId) }
        }.decodeList()

    override suspend fun fetchCookbookRecipes(userId: String): List<SupabaseCookbookRecipe> =
        client.postgrest.from("cookbook_recipes").select().decodeList()

    /**
     * Only is_active = true is filtered on here; no user or group id narrows the result.
     */
    override suspend fun fetchActiveSharedCookbookShares(): List<SupabaseSharedCookbookShare> =
        client.postgrest.from("shared_cookbook_shares").select {
            filter { eq("is_active", true) }
        }.decodeList()

    override suspend fun fetchCookbooksByIds(ids: List<String>): List<SupabaseCookbook> {
        // An empty id list returns an empty result at once without sending a request; otherwise
        // isIn builds one query matching any of the ids, so three ids give one request returning
        // at most three cookbooks.
        if (ids.isEmpty()) return emptyList()
        return client.postgrest.from("cookbooks").select {
            filter { isIn("id", ids) }
        }.decodeList()
    }

    override suspend fun fetchCookbookRecipesForCookbooks(cookbookIds: List<String>): List<SupabaseCookbookRecipe> {
        // Same empty-list shortcut; rows come back for every listed cookbook_id, and one cookbook
        // can yield many link rows.
        if (cookbookIds.isEmpty()) return emptyList()
        return client.postgrest.from("cookbook_recipes").select {
            filter { isIn("cookbook_id", cookbookIds) }
        }.decodeList()
    }

    override suspend fun fetchRecipesByIds(ids: List<String>): List<SupabaseRecipe> {
        if (ids.isEmpty()) return emptyList()
        return client.postgrest.from("recipes").select {
            filter { isIn("id", ids) }
        }.decodeList()
    }

    override suspend fun fetchMealPlanItems(userId: String): List<SupabaseMealPlanItem> =
        client.postgrest.from("meal_plan_items").select {
            filter { eq("user_id", userId) }
        }.decodeList()

    override suspend fun fetchSharedMealPlanItems(groupId: String): List<SupabaseMealPlanItem> =
        client.postgrest.from("meal_plan_items").select {
            filter { eq("group_id", groupId) }
        }.decodeList()

    override suspend fun fetchGroceryItems(userId: String): List<SupabaseGroceryItem> =
        client.postgrest.from("grocery_items").select {
            filter { eq("user_id", userId) }
        }.decodeList()

    override suspend fun fetchSharedGroceryItems(groupId: String): List<SupabaseGroceryItem> =
        client.postgrest.from("grocery_items").select {
            filter { eq("group_id", groupId) }
        }.decodeList()

    override suspend fun fetchCookingLogs(userId: String): List<SupabaseCookingLog> =
        client.postgrest.from("cooking_logs").select {
            filter { eq("user_id", userId) }
        }.decodeList()

    // ── Upsert ────────────────────────────────────────────────────────────────

    override suspend fun upsertRecipes(rows: List<SupabaseRecipe>) {
        // Each upsert skips the request when the list is empty; otherwise all rows go in one call,
        // inserting new keys and updating rows whose key already exists.
        if (rows.isNotEmpty()) client.postgrest.from("recipes").upsert(rows)
    }

    override suspend fun upsertCookbooks(rows: List<SupabaseCookbook>) {
        if (rows.isNotEmpty()) client.postgrest.from("cookbooks").upsert(rows)
    }

    override suspend fun upsertCookbookRecipes(rows: List<SupabaseCookbookRecipe>) {
        if (rows.isNotEmpty()) {
            client.postgrest.from("cookbook_recipes").upsert(rows)
        }
    }

    override suspend fun upsertMealPlanItems(rows: List<SupabaseMealPlanItem>) {
        if (rows.isNotEmpty()) client.postgrest.from("meal_plan_items").upsert(rows)
    }

    override suspend fun upsertGroceryItems(rows: List<SupabaseGroceryItem>) {
        if (rows.isNotEmpty()) client.postgrest.from("grocery_items").upsert(rows)
    }

    override suspend fun upsertCookingLogs(rows: List<SupabaseCookingLog>) {
        if (rows.isNotEmpty()) client.postgrest.from("cooking_logs").upsert(rows)
    }

    // ── Delete ────────────────────────────────────────────────────────────────

    override suspend fun deleteRecipe(recipeId: String, userId: String) {
        // Link rows in cookbook_recipes are deleted first, matched by recipe_id alone, and only
        // then the recipe row itself, which must match both id and userId. The two deletes are
        // separate requests, so if the second one throws, the links are already gone.
        client.postgrest.from("cookbook_recipes")
            .delete { filter { eq("recipe_id", recipeId) } }
        client.postgrest.from("recipes")
            .delete { filter { eq("id", recipeId); eq("user_id", userId) } }
    }

    override suspend fun deleteCookbook(cookbookId: String, userId: String) {
        // Mirrors deleteRecipe: all links of the cookbook are deleted first, then the cookbook row
        // that matches both its id and userId.
        client.postgrest.from("cookbook_recipes")
            .delete { filter { eq("cookbook_id", cookbookId) } }
        client.postgrest.from("cookbooks")
            .delete { filter { eq("id", cookbookId); eq("user_id", userId) } }
    }

    override suspend fun deleteMealPlanItem(id: String, userId: String) {
        client.postgrest.from("meal_plan_items")
            .delete { filter { eq("id", id) } }
    }

    override suspend fun deleteGroceryItems(ids: List<String>, userId: String) {
        if (ids.isEmpty()) return
        client.postgrest.from("grocery_items")
            .delete { filter { isIn("id", ids) } }
    }

    override suspend fun deleteAllGroceryItems(userId: String) {
        // Removes every grocery row whose user_id matches, however many there are; matching no
        // rows is not an error.
        client.postgrest.from("grocery_items")
            .delete { filter { eq("user_id", userId) } }
    }

    override suspend fun deleteCookingLog(id: String, userId: String) {
        client.postgrest.from("cooking_logs")
            .delete { filter { eq("id", id); eq("user_id", userId) } }
    }

    override suspend fun deleteCookbookRecipesFor(cookbookId: String, userId: String) {
        client.postgrest.from("cookbook_recipes")
            .delete { filter { eq("cookbook_id", cookbookId) } }
    }

    override suspend fun deleteCookbookRecipe(cookbookId: String, recipeId: String) {
        // Both conditions must hold, so only the link between this cookbook and this recipe is
        // removed; the recipe and cookbook rows stay.
        client.postgrest.from("cookbook_recipes")
            .delete { filter { eq("cookbook_id", cookbookId); eq("recipe_id", recipeId) } }
    }
}
