/*
 * Declares the suspend calls the sync layer makes against the remote store, grouped by entity.
 * Upserts send batches of Supabase rows. Fetches return rows by owner userId, by explicit id lists
 * or by sharing groupId. Most deletes pair an id with a userId. Holding no state, it leaves call
 * order to its callers, which must run it from a coroutine.
 */
package com.example.pullit.data.sync

interface RemoteDataSource {
    // Recipes
    suspend fun upsertRecipes(rows: List<SupabaseRecipe>)
    suspend fun fetchRecipes(userId: String): List<SupabaseRecipe>
    /**
     * Takes only ids with no userId, unlike fetchRecipes, so the signature does not scope results
     * to one owner.
     */
    suspend fun fetchRecipesByIds(ids: List<String>): List<SupabaseRecipe>
    suspend fun fetchSharedRecipes(groupId: String): List<SupabaseRecipe>
    suspend fun deleteRecipe(recipeId: String, userId: String)

    // Cookbooks
    suspend fun upsertCookbooks(rows: List<SupabaseCookbook>)
    suspend fun fetchCookbooks(userId: String): List<SupabaseCookbook>
    suspend fun fetchCookbooksByIds(ids: List<String>): List<SupabaseCookbook>
    suspend fun deleteCookbook(cookbookId: String, userId: String)

    // CookbookRecipes
    suspend fun upsertCookbookRecipes(rows: List<SupabaseCookbookRecipe>)
    suspend fun fetchCookbookRecipes(userId: String): List<SupabaseCookbookRecipe>
    suspend fun fetchCookbookRecipesForCookbooks(cookbookIds: List<String>): List<SupabaseCookbookRecipe>
    /**
     * Removes a single cookbook-recipe link, keyed by both ids and with no userId, unlike
     * deleteCookbookRecipesFor below.
     */
    suspend fun deleteCookbookRecipe(cookbookId: String, recipeId: String)
    suspend fun deleteCookbookRecipesFor(cookbookId: String, userId: String)

    // MealPlanItems
    suspend fun upsertMealPlanItems(rows: List<SupabaseMealPlanItem>)
    suspend fun fetchMealPlanItems(userId: String): List<SupabaseMealPlanItem>
    suspend fun fetchSharedMealPlanItems(groupId: String): List<SupabaseMealPlanItem>
    suspend fun deleteMealPlanItem(id: String, userId: String)

    // GroceryItems
    suspend fun upsertGroceryItems(rows: List<SupabaseGroceryItem>)
    suspend fun fetchGroceryItems(userId: String): List<SupabaseGroceryItem>
    suspend fun fetchSharedGroceryItems(groupId: String): List<SupabaseGroceryItem>
    /**
     * Deletes a batch of grocery items by id for the given user, while deleteAllGroceryItems needs
     * no ids.
     */
    suspend fun deleteGroceryItems(ids: List<String>, userId: String)
    suspend fun deleteAllGroceryItems(userId: String)

    // CookingLogs (no fetchShared counterpart)
    suspend fun upsertCookingLogs(rows: List<SupabaseCookingLog>)
    suspend fun fetchCookingLogs(userId: String): List<SupabaseCookingLog>
    suspend fun deleteCookingLog(id: String, userId: String)

    // SharedCookbookShares
    suspend fun fetchActiveSharedCookbookShares(): List<SupabaseSharedCookbookShare>
}
