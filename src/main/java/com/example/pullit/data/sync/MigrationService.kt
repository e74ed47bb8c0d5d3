package com.example.pullit.data.sync

import android.content.Context
import com.example.pullit.data.local.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Moves the rows made on this device while signed out to the account that signs in.
 * Such rows have no owner (recipes and cookbooks without ownerUserId, cooking logs without userId,
 * meal plan and grocery items outside a shared group) and are still marked for sync (rows an earlier
 * account pulled or pushed are not); they are pushed, so the pull that follows a sign-in keeps them
 * instead of dropping them as rows the account lacks. Call it before the account's first pull.
 */
class MigrationService(@Suppress("UNUSED_PARAMETER") context: Context, private val engine: SyncEngine) {
    suspend fun migrateLocalData(userId: String, db: AppDatabase) = withContext(Dispatchers.IO) {
        db.recipeDao().upsertAll(db.recipeDao().getDirty().filter { it.ownerUserId == null && it.groupId == null }.map { it.markDirty() })
        db.cookbookDao().upsertAll(db.cookbookDao().getDirty().filter { it.ownerUserId == null }.map { it.markDirty() })
        db.mealPlanDao().upsertAll(db.mealPlanDao().getDirty().filter { it.groupId == null }.map { it.markDirty() })
        db.groceryDao().upsertAll(db.groceryDao().getDirty().filter { it.groupId == null }.map { it.markDirty() })
        db.cookingLogDao().upsertAll(db.cookingLogDao().getDirty().filter { it.userId == null }.map { it.copy(needsSync = true) })
        engine.pushAll(userId)
    }
}
