/*
 * Implements the Room database for the five local tables (recipes, cookbooks, meal-plan items,
 * grocery items and cooking logs) and hands out one data-access object per table. When the
 * database opens, Room calls createOpenDelegate: on a fresh file it runs createAllTables, on every
 * open it checks the stored schema through onValidateSchema, and onOpen starts the invalidation
 * tracker that watches the same five tables. The table list appears in createAllTables,
 * dropAllTables, onValidateSchema, createInvalidationTracker and clearAllTables, so adding,
 * renaming or retyping a column or table means editing all of them together and raising the schema
 * version. Each DAO getter builds its implementation once, on first use, over this same database
 * instance.
 */
package com.example.pullit.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION"])
internal class AppDatabase_Impl : AppDatabase() {
  /**
   * Kotlin's default lazy is synchronized, so concurrent first calls to recipeDao() still create
   * exactly one RecipeDao_Impl, and later calls return that instance; the other four DAO fields
   * follow the same pattern.
   */
  private val _recipeDao: Lazy<RecipeDao> = lazy {
    RecipeDao_Impl(this)
  }

  private val _cookbookDao: Lazy<CookbookDao> = lazy {
    CookbookDao_Impl(this)
  }

  private val _mealPlanDao: Lazy<MealPlanDao> = lazy {
    MealPlanDao_Impl(this)
  }

  private val _groceryDao: Lazy<GroceryDao> = lazy {
    GroceryDao_Impl(this)
  }

  private val _cookingLogDao: Lazy<CookingLogDao> = lazy {
    CookingLogDao_Impl(this)
  }

  /**
   * Room calls this once when the database is first opened; the delegate it returns creates,
   * validates and migrates the schema for every later step.
   */
  override fun createOpenDelegate(): RoomOpenDelegate {
    // 7 is the schema version Room compares with the version stored in the file to decide whether
    // migrations must run; the first hash string must match the identity hash written in
    // createAllTables.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(7,
        "64c54b1b63b150308ea88fd58f25cd6d", "25f5f28bb0de9998c632623906d23dc1") {
      // Runs only when the database file has no schema yet. IF NOT EXISTS keeps each statement
      // harmless if a table is already present, and every identifier is backtick-quoted so column
      // names such as desc parse as names rather than SQL keywords.
      public override fun createAllTables(connection: SQLiteConnection) {
        // Column order, types and NOT NULL flags here must match the 28 recipes entries in
        // onValidateSchema, or a freshly created database would fail its own validation on the
        // next open.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `recipes` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `imageUrl` TEXT, `videoUrl` TEXT, `desc` TEXT, `cookTime` TEXT, `calories` TEXT, `servings` INTEGER NOT NULL, `nutritionJson` TEXT, `ingredientsJson` TEXT, `stepsJson` TEXT, `sourceUrl` TEXT, `transcription` TEXT, `labelsJson` TEXT, `createdAt` INTEGER NOT NULL, `addedAt` INTEGER NOT NULL, `favorited` INTEGER NOT NULL, `cookbookIdsJson` TEXT, `coverImagePath` TEXT, `galleryUrlsJson` TEXT, `originalText` TEXT, `originalImagePath` TEXT, `originalImagePathsJson` TEXT, `groupId` TEXT, `ownerUserId` TEXT, `forkedFromRecipeId` TEXT, `needsSync` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cookbooks` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `recipeIdsJson` TEXT, `tagsJson` TEXT, `ownerUserId` TEXT, `sortOrder` INTEGER NOT NULL, `needsSync` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `meal_plan_items` (`id` TEXT NOT NULL, `recipeId` TEXT, `note` TEXT, `servings` INTEGER NOT NULL, `addedAt` INTEGER NOT NULL, `date` INTEGER, `mealType` TEXT, `calendarEventId` TEXT, `groupId` TEXT, `createdByUserId` TEXT, `needsSync` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `grocery_items` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `amount` TEXT NOT NULL, `checked` INTEGER NOT NULL, `category` TEXT, `fromRecipesJson` TEXT, `groupId` TEXT, `createdByUserId` TEXT, `needsSync` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cooking_logs` (`id` TEXT NOT NULL, `userId` TEXT, `recipeId` TEXT NOT NULL, `note` TEXT, `nextReminder` TEXT, `ratingRaw` TEXT, `actualMinutes` INTEGER, `actualServings` INTEGER, `cookedAt` INTEGER NOT NULL, `photoPathsJson` TEXT, `localPhotosJson` TEXT, `needsSync` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // Room keeps its bookkeeping table apart from the app tables; it is created here but is
        // not in dropAllTables, clearAllTables or the invalidation tracker.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE keeps exactly one row under the fixed id, so creating the tables again
        // overwrites the stored hash instead of adding a second row.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '64c54b1b63b150308ea88fd58f25cd6d')")
      }

      // Removes only the five app tables, leaving room_master_table in place; createAllTables must
      // follow to restore a usable schema.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `recipes`")
        connection.execSQL("DROP TABLE IF EXISTS `cookbooks`")
        connection.execSQL("DROP TABLE IF EXISTS `meal_plan_items`")
        connection.execSQL("DROP TABLE IF EXISTS `grocery_items`")
        connection.execSQL("DROP TABLE IF EXISTS `cooking_logs`")
      }

      // Left empty: nothing beyond the table creation in createAllTables is needed for a new
      // database.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Must run on every open, not just on creation, so that observers registered through the
      // invalidation tracker see changes to the five tables.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Clears full-text-search sync triggers before migrations change the schema, so no trigger
      // points at a table or column that a migration alters.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Runs on open after any creation or migration. Each table is checked in a fixed order
      // (recipes, cookbooks, meal_plan_items, grocery_items, cooking_logs), and the method returns
      // at the first mismatch, so only one failing table is ever reported even when several
      // differ.
      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsRecipes: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Column arguments are name, SQL type affinity, NOT NULL flag, primary-key position,
        // default value and origin. Only id has position 1, which makes it the sole primary-key
        // column; every other column uses 0 and has no default.
        _columnsRecipes.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("imageUrl", TableInfo.Column("imageUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("videoUrl", TableInfo.Column("videoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("desc", TableInfo.Column("desc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("cookTime", TableInfo.Column("cookTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("calories", TableInfo.Column("calories", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The true flag must agree with NOT NULL in the CREATE statement; declaring servings
        // nullable here alone would make every existing database fail validation.
        _columnsRecipes.put("servings", TableInfo.Column("servings", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("nutritionJson", TableInfo.Column("nutritionJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("ingredientsJson", TableInfo.Column("ingredientsJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("stepsJson", TableInfo.Column("stepsJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("sourceUrl", TableInfo.Column("sourceUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("transcription", TableInfo.Column("transcription", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("labelsJson", TableInfo.Column("labelsJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("addedAt", TableInfo.Column("addedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("favorited", TableInfo.Column("favorited", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("cookbookIdsJson", TableInfo.Column("cookbookIdsJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("coverImagePath", TableInfo.Column("coverImagePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("galleryUrlsJson", TableInfo.Column("galleryUrlsJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("originalText", TableInfo.Column("originalText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("originalImagePath", TableInfo.Column("originalImagePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("originalImagePathsJson", TableInfo.Column("originalImagePathsJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("groupId", TableInfo.Column("groupId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("ownerUserId", TableInfo.Column("ownerUserId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("forkedFromRecipeId", TableInfo.Column("forkedFromRecipeId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("needsSync", TableInfo.Column("needsSync", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecipes.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The sets stay empty because no table declares foreign keys or indices; adding either to
        // the schema means filling these sets as well.
        val _foreignKeysRecipes: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesRecipes: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoRecipes: TableInfo = TableInfo("recipes", _columnsRecipes, _foreignKeysRecipes,
            _indicesRecipes)
        // read inspects the live table on this connection and returns what is actually stored,
        // which is what the expected TableInfo is compared against.
        val _existingRecipes: TableInfo = read(connection, "recipes")
        // TableInfo equality compares the table's columns, foreign keys and indices. For example,
        // a file whose recipes table lacks forkedFromRecipeId produces 27 found columns against 28
        // expected, so the check fails right here.
        if (!_infoRecipes.equals(_existingRecipes)) {
          // trimMargin strips everything up to each | so the message reads as the table and model
          // name, then Expected: followed by the declared schema, then Found: followed by the
          // stored schema; a false result makes the open fail with this text.
          return RoomOpenDelegate.ValidationResult(false, """
              |recipes(com.example.pullit.data.model.Recipe).
              | Expected:
              |""".trimMargin() + _infoRecipes + """
              |
              | Found:
              |""".trimMargin() + _existingRecipes)
        }
        // The same check for cookbooks with 8 columns; sortOrder, needsSync and updatedAt are
        // non-null integers and must be NOT NULL in the CREATE statement too.
        val _columnsCookbooks: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCookbooks.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCookbooks.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCookbooks.put("recipeIdsJson", TableInfo.Column("recipeIdsJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCookbooks.put("tagsJson", TableInfo.Column("tagsJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCookbooks.put("ownerUserId", TableInfo.Column("ownerUserId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCookbooks.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCookbooks.put("needsSync", TableInfo.Column("needsSync", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCookbooks.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCookbooks: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCookbooks: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCookbooks: TableInfo = TableInfo("cookbooks", _columnsCookbooks,
            _foreignKeysCookbooks, _indicesCookbooks)
        val _existingCookbooks: TableInfo = read(connection, "cookbooks")
        if (!_infoCookbooks.equals(_existingCookbooks)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |cookbooks(com.example.pullit.data.model.Cookbook).
              | Expected:
              |""".trimMargin() + _infoCookbooks + """
              |
              | Found:
              |""".trimMargin() + _existingCookbooks)
        }
        // meal_plan_items has 12 columns; recipeId and date are nullable here and in the CREATE
        // statement, so rows may exist without a recipe or a date.
        val _columnsMealPlanItems: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMealPlanItems.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMealPlanItems.put("recipeId", TableInfo.Column("recipeId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMealPlanItems.put("note", TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMealPlanItems.put("servings", TableInfo.Column("servings", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMealPlanItems.put("addedAt", TableInfo.Column("addedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMealPlanItems.put("date", TableInfo.Column("date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMealPlanItems.put("mealType", TableInfo.Column("mealType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMealPlanItems.put("calendarEventId", TableInfo.Column("calendarEventId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMealPlanItems.put("groupId", TableInfo.Column("groupId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMealPlanItems.put("createdByUserId", TableInfo.Column("createdByUserId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMealPlanItems.put("needsSync", TableInfo.Column("needsSync", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMealPlanItems.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMealPlanItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMealPlanItems: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoMealPlanItems: TableInfo = TableInfo("meal_plan_items", _columnsMealPlanItems,
            _foreignKeysMealPlanItems, _indicesMealPlanItems)
        val _existingMealPlanItems: TableInfo = read(connection, "meal_plan_items")
        if (!_infoMealPlanItems.equals(_existingMealPlanItems)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |meal_plan_items(com.example.pullit.data.model.MealPlanItem).
              | Expected:
              |""".trimMargin() + _infoMealPlanItems + """
              |
              | Found:
              |""".trimMargin() + _existingMealPlanItems)
        }
        // grocery_items has 10 columns, of which name, amount and checked are required alongside
        // the key and the sync fields.
        val _columnsGroceryItems: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsGroceryItems.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroceryItems.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroceryItems.put("amount", TableInfo.Column("amount", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroceryItems.put("checked", TableInfo.Column("checked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroceryItems.put("category", TableInfo.Column("category", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroceryItems.put("fromRecipesJson", TableInfo.Column("fromRecipesJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroceryItems.put("groupId", TableInfo.Column("groupId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroceryItems.put("createdByUserId", TableInfo.Column("createdByUserId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroceryItems.put("needsSync", TableInfo.Column("needsSync", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroceryItems.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysGroceryItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesGroceryItems: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoGroceryItems: TableInfo = TableInfo("grocery_items", _columnsGroceryItems,
            _foreignKeysGroceryItems, _indicesGroceryItems)
        val _existingGroceryItems: TableInfo = read(connection, "grocery_items")
        if (!_infoGroceryItems.equals(_existingGroceryItems)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |grocery_items(com.example.pullit.data.model.GroceryItem).
              | Expected:
              |""".trimMargin() + _infoGroceryItems + """
              |
              | Found:
              |""".trimMargin() + _existingGroceryItems)
        }
        // cooking_logs has 13 columns; unlike meal_plan_items, recipeId here is NOT NULL, and that
        // difference must hold in both places.
        val _columnsCookingLogs: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCookingLogs.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCookingLogs.put("userId", TableInfo.Column("userId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCookingLogs.put("recipeId", TableInfo.Column("recipeId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCookingLogs.put("note", TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCookingLogs.put("nextReminder", TableInfo.Column("nextReminder", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCookingLogs.put("ratingRaw", TableInfo.Column("ratingRaw", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCookingLogs.put("actualMinutes", TableInfo.Column("actualMinutes", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCookingLogs.put("actualServings", TableInfo.Column("actualServings", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCookingLogs.put("cookedAt", TableInfo.Column("cookedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCookingLogs.put("photoPathsJson", TableInfo.Column("photoPathsJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCookingLogs.put("localPhotosJson", TableInfo.Column("localPhotosJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCookingLogs.put("needsSync", TableInfo.Column("needsSync", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCookingLogs.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCookingLogs: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCookingLogs: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCookingLogs: TableInfo = TableInfo("cooking_logs", _columnsCookingLogs,
            _foreignKeysCookingLogs, _indicesCookingLogs)
        val _existingCookingLogs: TableInfo = read(connection, "cooking_logs")
        if (!_infoCookingLogs.equals(_existingCookingLogs)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |cooking_logs(com.example.pullit.data.model.CookingLog).
              | Expected:
              |""".trimMargin() + _infoCookingLogs + """
              |
              | Found:
              |""".trimMargin() + _existingCookingLogs)
        }
        // Reached only when all five tables match exactly; null means there is no error message.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Both maps stay empty because the schema has no full-text shadow tables and no views, so the
   * tracker watches exactly the five listed base tables. Any new table must be named here as well,
   * or its changes will not reach observers.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "recipes", "cookbooks",
        "meal_plan_items", "grocery_items", "cooking_logs")
  }

  /**
   * Empties the five app tables without dropping them, so the schema and version stay in place.
   * The false argument is Room's foreign-key flag, which matches the empty foreign-key sets used
   * in validation.
   */
  public override fun clearAllTables() {
    super.performClear(false, "recipes", "cookbooks", "meal_plan_items", "grocery_items",
        "cooking_logs")
  }

  /**
   * Gives Room, for each DAO interface, the converter classes its implementation needs, so that
   * converters passed to the database builder can be checked against them.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(RecipeDao::class, RecipeDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CookbookDao::class, CookbookDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MealPlanDao::class, MealPlanDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(GroceryDao::class, GroceryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CookingLogDao::class, CookingLogDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Empty because this database declares no auto-migration specs; createAutoMigrations below also
   * supplies none, so any upgrade from an older version has to come from migrations given
   * elsewhere.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns a new empty list on every call; the specs map passed in is never read.
   */
  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each of these getters returns the shared instance from its lazy field, so every caller of
   * recipeDao() gets the same RecipeDao_Impl bound to this database.
   */
  public override fun recipeDao(): RecipeDao = _recipeDao.value

  public override fun cookbookDao(): CookbookDao = _cookbookDao.value

  public override fun mealPlanDao(): MealPlanDao = _mealPlanDao.value

  public override fun groceryDao(): GroceryDao = _groceryDao.value

  public override fun cookingLogDao(): CookingLogDao = _cookingLogDao.value
}
