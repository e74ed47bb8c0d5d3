package com.example.pullit.data.sync

import android.content.Context
import com.example.pullit.data.local.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Moves the rows made on this device while signed out to an account at its first sign-in here.
 * Such rows have no owner (recipes and cookbooks without ownerUserId, cooking logs without userId,
 * meal plan and grocery items outside a shared group); they are marked for sync and pushed, so the
 * pull that follows a sign-in keeps them instead of dropping them as rows the account lacks. Call it
 * before the account's first pull. Accounts already handled on this device are kept in
 * SharedPreferences, so a later sign-in of the same account does nothing.
 */
class MigrationService(context: Context, private val engine: SyncEngine) {
    private val appContext = context.applicationContext
    private val prefs = appContext.getSharedPreferences("pullit_migration", Context.MODE_PRIVATE)

    suspend fun migrateLocalData(userId: String) = withContext(Dispatchers.IO) {
        val key = "migrated_${userId.lowercase()}"
        if (prefs.getBoolean(key, false)) return@withContext
        val db = AppDatabase.getInstance(appContext)
        db.recipeDao().upsertAll(db.recipeDao().getAllList().filter { it.ownerUserId == null && it.groupId == null }.map { it.markDirty() })
        db.cookbookDao().upsertAll(db.cookbookDao().getAllList().filter { it.ownerUserId == null }.map { it.markDirty() })
        db.mealPlanDao().upsertAll(db.mealPlanDao().getAllList().filter { it.groupId == null }.map { it.markDirty() })
        db.groceryDao().upsertAll(db.groceryDao().getAllList().filter { it.groupId == null }.map { it.markDirty() })
        db.cookingLogDao().upsertAll(db.cookingLogDao().getAllList().filter { it.userId == null }.map { it.copy(needsSync = true) })
        engine.pushAll(userId)
        prefs.edit().putBoolean(key, true).apply()
    }
}
