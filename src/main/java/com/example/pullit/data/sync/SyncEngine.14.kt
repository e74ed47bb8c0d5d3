package com.example.pullit.data.sync

import com.example.pullit.data.local.CookbookDao
import com.example.pullit.data.local.CookingLogDao
import com.example.pullit.data.local.GroceryDao
import com.example.pullit.data.local.MealPlanDao
import com.example.pullit.data.local.RecipeDao

/**
 * Deletes local rows that are absent from the remote [ids] list AND are not
 * currently marked dirty (i.e. have no pending local mutation).
 *
 * Rules:
 * - If [ids] is non-empty: delete any local row whose ID is not in [ids] and not dirty.
 * - If [ids] is empty: apply the same non-dirty rule, i.e. delete every synced
 *   (non-dirty) row.
 *
 * Dirty rows are never deleted by reconciliation.
 */
private suspend fun RecipeDao.deleteNotInSafe(ids: List<String>) {
    // The dirty set is read before the rows are listed. A row that becomes dirty after this read
    // can still be deleted.
    val dirty = getDirty().map { it.id }.toSet()
    when {
        ids.isNotEmpty() -> {
            val toDelete = getAllList().filter { it.id !in ids && it.id !in dirty }
            // One batched delete, skipped entirely when nothing qualifies.
            if (toDelete.isNotEmpty()) deleteByIds(toDelete.map { it.id })
        }
        else -> {
            // ids is empty: delete all non-dirty rows unconditionally.
            getAllList()
                .filter { it.id !in dirty }
                .forEach { deleteByIds(listOf(it.id)) }
        }
    }
}

/**
 * Only personal rows are reconciled: no group, and either no owner or owned by currentUserId. Rows
 * of any group are never touched here.
 */
internal suspend fun RecipeDao.deletePersonalNotInSafe(
    ids: List<String>,
    currentUserId: String,
) {
    val dirty = getDirty().map { it.id }.toSet()
    val toDelete = getAllList().filter { row ->
        row.groupId == null &&
            (row.ownerUserId == null || row.ownerUserId == currentUserId) &&
            row.id !in ids && row.id !in dirty
    }
    if (toDelete.isNotEmpty()) deleteByIds(toDelete.map { it.id })
}

/**
 * Only rows of this groupId are candidates, so personal rows and other groups' rows are kept
 * whatever ids holds.
 */
private suspend fun RecipeDao.deleteGroupNotInSafe(groupId: String, ids: List<String>) {
    val dirty = getDirty().map { it.id }.toSet()
    val toDelete = getAllList().filter { row ->
        row.groupId == groupId && row.id !in ids && row.id !in dirty
    }
    if (toDelete.isNotEmpty()) deleteByIds(toDelete.map { it.id })
}

/**
 * With ids [a], local rows a, b, c (c dirty) and d (owned by another user), only b is deleted.
 */
internal suspend fun CookbookDao.deleteNotInSafe(ids: List<String>, currentUserId: String) {
    val dirty = getDirty().map { it.id }.toSet()
    when {
        ids.isNotEmpty() -> {
            val toDelete = getAllList().filter { row ->
                val personalOwnerMismatch =
                    row.ownerUserId != null && row.ownerUserId != currentUserId
                // Rows owned by another user survive even when absent from ids. A null owner
                // counts as the current user's, so such rows can be deleted.
                !(personalOwnerMismatch || row.id in ids || row.id in dirty)
            }
            if (toDelete.isNotEmpty()) deleteByIds(toDelete.map { it.id })
        }
        else -> {
            // With empty ids, every non-dirty row not owned by another user is deleted, one call
            // per row.
            getAllList()
                .filter { row ->
                    val personalOwnerMismatch =
                        row.ownerUserId != null && row.ownerUserId != currentUserId
                    !(personalOwnerMismatch || row.id in dirty)
                }
                .forEach { deleteByIds(listOf(it.id)) }
        }
    }
}

private suspend fun MealPlanDao.deleteNotInSafe(ids: List<String>) {
    val dirty = getDirty().map { it.id }.toSet()
    when {
        ids.isNotEmpty() -> {
            val toDelete = getAllList().filter { it.id !in ids && it.id !in dirty }
            if (toDelete.isNotEmpty()) deleteByIds(toDelete.map { it.id })
        }
        else -> {
            getAllList()
                .filter { it.id !in dirty }
                .forEach { deleteByIds(listOf(it.id)) }
        }
    }
}

/**
 * Unlike the recipe variant, this checks no owner: any row without a group counts as personal.
 */
private suspend fun MealPlanDao.deletePersonalNotInSafe(ids: List<String>) {
    val dirty = getDirty().map { it.id }.toSet()
    val toDelete = getAllList().filter { row ->
        row.groupId == null && row.id !in ids && row.id !in dirty
    }
    if (toDelete.isNotEmpty()) deleteByIds(toDelete.map { it.id })
}

private suspend fun MealPlanDao.deleteGroupNotInSafe(groupId: String, ids: List<String>) {
    val dirty = getDirty().map { it.id }.toSet()
    val toDelete = getAllList().filter { row ->
        row.groupId == groupId && row.id !in ids && row.id !in dirty
    }
    if (toDelete.isNotEmpty()) deleteByIds(toDelete.map { it.id })
}

private suspend fun GroceryDao.deleteNotInSafe(ids: List<String>) {
    val dirty = getDirty().map { it.id }.toSet()
    when {
        ids.isNotEmpty() -> {
            val toDelete = getAllList().filter { it.id !in ids && it.id !in dirty }
            if (toDelete.isNotEmpty()) deleteByIds(toDelete.map { it.id })
        }
        else -> {
            getAllList()
                .filter { it.id !in dirty }
                .forEach { deleteByIds(listOf(it.id)) }
        }
    }
}

private suspend fun GroceryDao.deletePersonalNotInSafe(ids: List<String>) {
    val dirty = getDirty().map { it.id }.toSet()
    val toDelete = getAllList().filter { row ->
        row.groupId == null && row.id !in ids && row.id !in dirty
    }
    if (toDelete.isNotEmpty()) deleteByIds(toDelete.map { it.id })
}

private suspend fun GroceryDao.deleteGroupNotInSafe(groupId: String, ids: List<String>) {
    val dirty = getDirty().map { it.id }.toSet()
    val toDelete = getAllList().filter { row ->
        row.groupId == groupId && row.id !in ids && row.id !in dirty
    }
    if (toDelete.isNotEmpty()) deleteByIds(toDelete.map { it.id })
}

private suspend fun CookingLogDao.deleteNotInSafe(ids: List<String>) {
    val dirty = getDirty().map { it.id }.toSet()
    when {
        ids.isNotEmpty() -> {
            val toDelete = getAllList().filter { it.id !in ids && it.id !in dirty }
            if (toDelete.isNotEmpty()) deleteByIds(toDelete.map { it.id })
        }
        else -> {
            getAllList()
                .filter { it.id !in dirty }
                .forEach { deleteByIds(listOf(it.id)) }
        }
    }
}
