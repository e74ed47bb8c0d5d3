package com.example.pullit.viewmodel

import com.example.pullit.data.local.MealPlanDao
import com.example.pullit.data.local.RecipeDao
import com.example.pullit.data.model.Recipe
import com.example.pullit.data.sync.markDirty
import java.util.UUID

/**
 * Returns the id of a recipe that can be referenced from a shared meal plan in [groupId],
 * sharing the recipe itself or creating a copy owned by [currentUserId] when needed.
 */
suspend fun resolveSharedMealPlanRecipeId(
    recipeDao: RecipeDao,
    recipeId: String,
    groupId: String?,
    currentUserId: String?,
): String {
    if (groupId == null || currentUserId == null) return recipeId

    val recipe = recipeDao.getById(recipeId) ?: return recipeId
    if (recipe.groupId == groupId) {
        // A synced recipe or an existing copy is already fit to reference, so no copy is made.
        if (!recipe.needsSync || recipe.forkedFromRecipeId != null) return recipe.id

        // Unsynced original already tagged with the group: keep it local and share a copy instead.
        val localOnly = recipe.copy(groupId = null, needsSync = false)
        // Stored first, so the original drops out of the group before a copy takes its place.
        recipeDao.upsert(localOnly)

        existingSharedCopyId(recipeDao, localOnly, groupId, currentUserId)?.let { return it }

        return createSharedMealPlanRecipeCopy(
            recipeDao = recipeDao,
            recipe = localOnly,
            groupId = groupId,
            currentUserId = currentUserId,
        )
    }

    val ownerUserId = recipe.ownerUserId
    if (ownerUserId == null || ownerUserId == currentUserId) {
        // Own or unowned recipe: move it into the group directly.
        val shared = recipe.copy(groupId = groupId, ownerUserId = currentUserId).markDirty()
        recipeDao.upsert(shared)
        return shared.id
    }

    // Someone else's recipe: reuse or create a copy owned by the current user.
    existingSharedCopyId(recipeDao, recipe, groupId, currentUserId)?.let { return it }

    return createSharedMealPlanRecipeCopy(
        recipeDao = recipeDao,
        recipe = recipe,
        groupId = groupId,
        currentUserId = currentUserId,
    )
}

private suspend fun existingSharedCopyId(
    recipeDao: RecipeDao,
    sourceRecipe: Recipe,
    groupId: String,
    currentUserId: String,
): String? {
    // A copy is matched by the root id, so a source that is itself a copy finds siblings forked
    // from the same original rather than copies of the copy.
    val sourceId = sourceRecipe.forkedFromRecipeId ?: sourceRecipe.id
    return recipeDao.getAllList()
        .firstOrNull { recipe ->
            recipe.groupId == groupId &&
                recipe.ownerUserId == currentUserId &&
                recipe.forkedFromRecipeId == sourceId
        }
        ?.id
}

private suspend fun createSharedMealPlanRecipeCopy(
    recipeDao: RecipeDao,
    recipe: Recipe,
    groupId: String,
    currentUserId: String,
): String {
    val now = System.currentTimeMillis()
    val copy = recipe.copy(
        id = "rcp_${UUID.randomUUID()}",
        createdAt = now,
        updatedAt = now,
        groupId = groupId,
        ownerUserId = currentUserId,
        forkedFromRecipeId = recipe.forkedFromRecipeId ?: recipe.id,
    ).markDirty()
    recipeDao.upsert(copy)
    return copy.id
}

/** Removes the recipe from its group once no shared meal plan item references it any more. */
suspend fun unshareMealPlanRecipeIfOrphaned(
    recipeDao: RecipeDao,
    mealPlanDao: MealPlanDao,
    recipeId: String,
    currentUserId: String?,
) {
    val recipe = recipeDao.getById(recipeId) ?: return
    if (recipe.groupId == null) return
    // Only the owner, or anyone for an unowned recipe, may unshare; a null user changes nothing.
    if (currentUserId == null || (recipe.ownerUserId != null && recipe.ownerUserId != currentUserId)) return
    // Any meal plan item with a group that still points at the recipe keeps it shared.
    if (mealPlanDao.getAllList().any { it.recipeId == recipeId && it.groupId != null }) return
    recipeDao.upsert(recipe.copy(groupId = null).markDirty())
}
