/*
 * Defines the Room database over five entity tables at schema version 7 and hands out one shared
 * instance. Each Migration object moves one version step with raw SQL. getInstance registers all
 * six so Room can chain them; a version-3 file, for example, runs 3→4, 4→5, 5→6 and 6→7 in that
 * order. If no chain reaches version 7, the tables are dropped and recreated, and their data is
 * lost. setInstanceForTest replaces the shared instance.
 */
package com.example.pullit.data.local

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.example.pullit.data.model.Cookbook
import com.example.pullit.data.model.CookingLog
import com.example.pullit.data.model.GroceryItem
import com.example.pullit.data.model.MealPlanItem
import com.example.pullit.data.model.Recipe

@Database(
    entities = [
        Recipe::class,
        MealPlanItem::class,
        GroceryItem::class,
        Cookbook::class,
        CookingLog::class
    ],
    version = 7,
    exportSchema = false
)
/**
 * Room generates the concrete subclass and the DAO implementations these abstract methods return.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun recipeDao(): RecipeDao
    abstract fun mealPlanDao(): MealPlanDao
    abstract fun groceryDao(): GroceryDao
    abstract fun cookbookDao(): CookbookDao
    abstract fun cookingLogDao(): CookingLogDao

    companion object {
        /**
         * Volatile makes a write under the lock visible to the unlocked first read in getInstance
         * on other threads.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        // Migration from version 1 to version 2
        val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The time is taken once, so every existing row in all four tables gets the same
                // updatedAt.
                val now = System.currentTimeMillis()

                // Expand recipes table
                db.execSQL("ALTER TABLE recipes ADD COLUMN coverImagePath TEXT")
                db.execSQL("ALTER TABLE recipes ADD COLUMN galleryUrlsJson TEXT")
                // A NOT NULL column needs a DEFAULT before ALTER TABLE ADD COLUMN can run on a
                // table that already has rows. The zero defaults are then overwritten by the
                // UPDATE below.
                db.execSQL("ALTER TABLE recipes ADD COLUMN needsSync INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE recipes ADD COLUMN updatedAt INTEGER NOT NULL DEFAULT 0")
                // Every row that existed before the upgrade is flagged needsSync = 1 and stamped
                // with the migration time, not left at the default 0. The same pattern repeats for
                // cookbooks, meal_plan_items and grocery_items.
                db.execSQL("UPDATE recipes SET needsSync = 1, updatedAt = $now")

                // Expand cookbooks table
                db.execSQL("ALTER TABLE cookbooks ADD COLUMN sortOrder INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE cookbooks ADD COLUMN needsSync INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE cookbooks ADD COLUMN updatedAt INTEGER NOT NULL DEFAULT 0")
                db.execSQL("UPDATE cookbooks SET needsSync = 1, updatedAt = $now")

                // Expand meal_plan_items table
                db.execSQL("ALTER TABLE meal_plan_items ADD COLUMN needsSync INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE meal_plan_items ADD COLUMN updatedAt INTEGER NOT NULL DEFAULT 0")
                db.execSQL("UPDATE meal_plan_items SET needsSync = 1, updatedAt = $now")

                // Expand grocery_items table
                db.execSQL("ALTER TABLE grocery_items ADD COLUMN needsSync INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE grocery_items ADD COLUMN updatedAt INTEGER NOT NULL DEFAULT 0")
                db.execSQL("UPDATE grocery_items SET needsSync = 1, updatedAt = $now")
            }
        }

        // Migration from version 2 to version 3
        val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // These columns are nullable with no default, so existing recipes get NULL in all
                // three.
                db.execSQL("ALTER TABLE recipes ADD COLUMN originalText TEXT")
                db.execSQL("ALTER TABLE recipes ADD COLUMN originalImagePath TEXT")
                db.execSQL("ALTER TABLE recipes ADD COLUMN originalImagePathsJson TEXT")
            }
        }

        // Migration from version 3 to version 4: calendar fields on meal plan items
        val MIGRATION_3_4: Migration = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing meal plan items come out of this step with NULL date, mealType and
                // calendarEventId.
                db.execSQL("ALTER TABLE meal_plan_items ADD COLUMN date INTEGER")
                db.execSQL("ALTER TABLE meal_plan_items ADD COLUMN mealType TEXT")
                db.execSQL("ALTER TABLE meal_plan_items ADD COLUMN calendarEventId TEXT")
            }
        }

        // Migration from version 4 to version 5:
        // 1) Add sharing/provenance columns to existing tables.
        // 2) Create cooking_logs table.
        val MIGRATION_4_5: Migration = object : Migration(4, 5) {
            // The cooking_logs columns must match CookingLog, because Room checks the
            // migrated schema and fails on any mismatch.
            override fun migrate(db: SupportSQLiteDatabase) {
                // Sharing columns on recipes
                db.execSQL("ALTER TABLE recipes ADD COLUMN groupId TEXT")
                // Existing rows get NULL for every sharing column added in this step.
                db.execSQL("ALTER TABLE recipes ADD COLUMN ownerUserId TEXT")
                db.execSQL("ALTER TABLE recipes ADD COLUMN forkedFromRecipeId TEXT")

                // Sharing columns on meal_plan_items
                db.execSQL("ALTER TABLE meal_plan_items ADD COLUMN groupId TEXT")
                db.execSQL("ALTER TABLE meal_plan_items ADD COLUMN createdByUserId TEXT")

                // Sharing columns on grocery_items
                db.execSQL("ALTER TABLE grocery_items ADD COLUMN groupId TEXT")
                db.execSQL("ALTER TABLE grocery_items ADD COLUMN createdByUserId TEXT")

                // New cooking_logs table
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS cooking_logs (
                        id TEXT NOT NULL PRIMARY KEY,
                        userId TEXT,
                        recipeId TEXT NOT NULL,
                        note TEXT,
                        nextReminder TEXT,
                        ratingRaw TEXT,
                        actualMinutes INTEGER,
                        actualServings INTEGER,
                        cookedAt INTEGER NOT NULL,
                        photoPathsJson TEXT,
                        localPhotosJson TEXT,
                        needsSync INTEGER NOT NULL DEFAULT 0,
                        updatedAt INTEGER NOT NULL DEFAULT 0
                    )
                    """.trimIndent()
                )
            }
        }

        // Migration from version 5 to version 6:
        // - Add ownerUserId column to cookbooks table
        val MIGRATION_5_6: Migration = object : Migration(5, 6) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing cookbooks start with a NULL owner.
                db.execSQL("ALTER TABLE cookbooks ADD COLUMN ownerUserId TEXT")
            }
        }

        // Migration from version 6 to version 7:
        // - Rebuild meal_plan_items with a note column, which starts out as NULL.
        val MIGRATION_6_7: Migration = object : Migration(6, 7) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Rebuilt rather than altered, because ALTER TABLE ADD COLUMN always appends at
                // the end. Column definitions must match MealPlanItem for Room's schema
                // check.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS meal_plan_items_new (
                        id TEXT NOT NULL PRIMARY KEY,
                        recipeId TEXT,
                        note TEXT,
                        servings INTEGER NOT NULL,
                        addedAt INTEGER NOT NULL,
                        date INTEGER,
                        mealType TEXT,
                        calendarEventId TEXT,
                        groupId TEXT,
                        createdByUserId TEXT,
                        needsSync INTEGER NOT NULL,
                        updatedAt INTEGER NOT NULL
                    )
                    """.trimIndent()
                )
                // Copies every row and fills note with NULL, since note is the only column the
                // version-6 table lacks. The other columns are listed in the same order on both
                // sides, so each value lands in the column of the same name.
                db.execSQL(
                    """
                    INSERT INTO meal_plan_items_new (
                        id, recipeId, note, servings, addedAt, date, mealType,
                        calendarEventId, groupId, createdByUserId, needsSync, updatedAt
                    )
                    SELECT
                        id, recipeId, NULL, servings, addedAt, date, mealType,
                        calendarEventId, groupId, createdByUserId, needsSync, updatedAt
                    FROM meal_plan_items
                    """.trimIndent()
                )
                // The drop must follow the copy, and the rename must follow the drop, because
                // meal_plan_items_new can only take the old name once it is free. SQLiteOpenHelper
                // runs upgrades in a transaction, so a failure here leaves the old table in place.
                db.execSQL("DROP TABLE meal_plan_items")
                db.execSQL("ALTER TABLE meal_plan_items_new RENAME TO meal_plan_items")
            }
        }

        /**
         * This uses the same double-checked locking as the preferences singleton, so only one
         * database is built however many threads call this at once.
         */
        fun getInstance(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: run {
                    // The listed migrations are tried first. fallbackToDestructiveMigration
                    // applies only when they cannot step from the file's version to 7, and it then
                    // recreates every table empty.
                    val instance = Room.databaseBuilder(
                        context.applicationContext,
                        AppDatabase::class.java,
                        "pullit_recipes.db"
                    )
                        .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6, MIGRATION_6_7)
                        .fallbackToDestructiveMigration()
                        .build()
                    // The instance is published only after build() returns, so the unlocked read
                    // never sees a partly built database.
                    INSTANCE = instance
                    instance
                }
            }
        }

        // For testing: replace the shared instance
        fun setInstanceForTest(db: AppDatabase) {
            // This takes the same companion lock as getInstance, so the swap cannot interleave
            // with a build in progress. Afterward getInstance returns db for any context.
            synchronized(this) {
                INSTANCE = db
            }
        }
    }
}
