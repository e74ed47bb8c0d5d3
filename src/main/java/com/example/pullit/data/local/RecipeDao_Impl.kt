/*
 * Keeps Recipe rows in the SQLite `recipes` table through Room and returns them as Recipe objects,
 * either as one-off results or as Flows that query again after writes. Writes go through two
 * entity adapters (a replace-on-conflict insert and a delete keyed on id) or through hand-built
 * UPDATE and DELETE statements whose IN lists grow with the number of ids. Each reader prepares a
 * SELECT, looks up every column's index by name once, then steps through the rows and builds one
 * Recipe per row in constructor order. The needsSync column ties the write and sync paths
 * together: upsert stores the flag as the caller set it, getDirty lists rows where it is 1, and
 * markClean sets it back to 0 for the given ids.
 */
package com.example.pullit.data.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.pullit.data.model.Recipe
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress(
    "UNCHECKED_CAST",
    "LocalVariableName",
    "REDUNDANT_NULLABLE",
    "REDUNDANT_PROJECTION",
    "SelfAssignment",
)
/**
 * Room DAO over the `recipes` table. Every write runs in a transaction on a writable connection,
 * and every read runs on a read-only connection. The mapping from rows to Recipe is written out
 * five times, in getAll, getAllList, getById, getFavorites and getDirty, so a column added to the
 * table has to be added to the insert column list, to bind and to each of those readers, in the
 * same position.
 */
public class RecipeDao_Impl(
    private val __db: RoomDatabase,
) : RecipeDao {
    /**
     * One adapter instance is reused by every upsert and upsertAll call. Room's adapter prepares
     * the SQL from createQuery on the connection it is given and calls bind with each entity
     * before running the statement, so the two overrides below must agree on column order.
     */
    private val __insertAdapterOfRecipe: EntityInsertAdapter<Recipe> = object :
        EntityInsertAdapter<Recipe>() {
        // INSERT OR REPLACE means that when a new row conflicts on a primary key or unique
        // constraint, the old row is removed and the new one is inserted in its place. An upsert
        // therefore never fails on an existing id and never merges fields. The 28 column names fix
        // the bind positions: the nth name takes placeholder n, so `servings`, the eighth name, is
        // bound at index 8 and `updatedAt`, the last, at 28.
        protected override fun createQuery(): String =
            "INSERT OR REPLACE INTO `recipes` (`id`,`title`,`imageUrl`,`videoUrl`,`desc`,`cookTime`,`calories`,`servings`,`nutritionJson`,`ingredientsJson`,`stepsJson`,`sourceUrl`,`transcription`,`labelsJson`,`createdAt`,`addedAt`,`favorited`,`cookbookIdsJson`,`coverImagePath`,`galleryUrlsJson`,`originalText`,`originalImagePath`,`originalImagePathsJson`,`groupId`,`ownerUserId`,`forkedFromRecipeId`,`needsSync`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        // Fills the placeholders for one Recipe using SQLite's 1-based indexes. Each nullable
        // String field is checked first, and a Kotlin null is written as SQL NULL through
        // bindNull. The readers' isNull tests look for exactly that value when they turn the
        // column back into null.
        protected override fun bind(statement: SQLiteStatement, entity: Recipe) {
            // id and title are non-null in Recipe, so they are bound directly with no NULL branch.
            // The delete adapter and every `WHERE id` lookup in this class match against the text
            // stored here.
            statement.bindText(1, entity.id)
            statement.bindText(2, entity.title)
            val _tmpImageUrl: String? = entity.imageUrl
            if (_tmpImageUrl == null) {
                statement.bindNull(3)
            } else {
                statement.bindText(3, _tmpImageUrl)
            }
            val _tmpVideoUrl: String? = entity.videoUrl
            if (_tmpVideoUrl == null) {
                statement.bindNull(4)
            } else {
                statement.bindText(4, _tmpVideoUrl)
            }
            val _tmpDesc: String? = entity.desc
            if (_tmpDesc == null) {
                statement.bindNull(5)
            } else {
                statement.bindText(5, _tmpDesc)
            }
            val _tmpCookTime: String? = entity.cookTime
            if (_tmpCookTime == null) {
                statement.bindNull(6)
            } else {
                statement.bindText(6, _tmpCookTime)
            }
            val _tmpCalories: String? = entity.calories
            if (_tmpCalories == null) {
                statement.bindNull(7)
            } else {
                statement.bindText(7, _tmpCalories)
            }
            // servings is an Int widened to Long for bindLong. The readers narrow it back with
            // toInt, which returns the same value for every Int written here.
            statement.bindLong(8, entity.servings.toLong())
            val _tmpNutritionJson: String? = entity.nutritionJson
            if (_tmpNutritionJson == null) {
                statement.bindNull(9)
            } else {
                statement.bindText(9, _tmpNutritionJson)
            }
            val _tmpIngredientsJson: String? = entity.ingredientsJson
            if (_tmpIngredientsJson == null) {
                statement.bindNull(10)
            } else {
                statement.bindText(10, _tmpIngredientsJson)
            }
            val _tmpStepsJson: String? = entity.stepsJson
            if (_tmpStepsJson == null) {
                statement.bindNull(11)
            } else {
                statement.bindText(11, _tmpStepsJson)
            }
            val _tmpSourceUrl: String? = entity.sourceUrl
            if (_tmpSourceUrl == null) {
                statement.bindNull(12)
            } else {
                statement.bindText(12, _tmpSourceUrl)
            }
            val _tmpTranscription: String? = entity.transcription
            if (_tmpTranscription == null) {
                statement.bindNull(13)
            } else {
                statement.bindText(13, _tmpTranscription)
            }
            val _tmpLabelsJson: String? = entity.labelsJson
            if (_tmpLabelsJson == null) {
                statement.bindNull(14)
            } else {
                statement.bindText(14, _tmpLabelsJson)
            }
            // Both timestamps are stored as plain integers. addedAt is the key that getAll and
            // getFavorites sort on, largest value first.
            statement.bindLong(15, entity.createdAt)
            statement.bindLong(16, entity.addedAt)
            // SQLite has no boolean column type, so favorited is written as 1 or 0. Because only
            // these two values are ever bound here, the `favorited = 1` filter in getFavorites
            // matches exactly the rows written with favorited true.
            val _tmp: Int = if (entity.favorited) 1 else 0
            statement.bindLong(17, _tmp.toLong())
            val _tmpCookbookIdsJson: String? = entity.cookbookIdsJson
            if (_tmpCookbookIdsJson == null) {
                statement.bindNull(18)
            } else {
                statement.bindText(18, _tmpCookbookIdsJson)
            }
            val _tmpCoverImagePath: String? = entity.coverImagePath
            if (_tmpCoverImagePath == null) {
                statement.bindNull(19)
            } else {
                statement.bindText(19, _tmpCoverImagePath)
            }
            val _tmpGalleryUrlsJson: String? = entity.galleryUrlsJson
            if (_tmpGalleryUrlsJson == null) {
                statement.bindNull(20)
            } else {
                statement.bindText(20, _tmpGalleryUrlsJson)
            }
            val _tmpOriginalText: String? = entity.originalText
            if (_tmpOriginalText == null) {
                statement.bindNull(21)
            } else {
                statement.bindText(21, _tmpOriginalText)
            }
            val _tmpOriginalImagePath: String? = entity.originalImagePath
            if (_tmpOriginalImagePath == null) {
                statement.bindNull(22)
            } else {
                statement.bindText(22, _tmpOriginalImagePath)
            }
            val _tmpOriginalImagePathsJson: String? = entity.originalImagePathsJson
            if (_tmpOriginalImagePathsJson == null) {
                statement.bindNull(23)
            } else {
                statement.bindText(23, _tmpOriginalImagePathsJson)
            }
            val _tmpGroupId: String? = entity.groupId
            if (_tmpGroupId == null) {
                statement.bindNull(24)
            } else {
                statement.bindText(24, _tmpGroupId)
            }
            val _tmpOwnerUserId: String? = entity.ownerUserId
            if (_tmpOwnerUserId == null) {
                statement.bindNull(25)
            } else {
                statement.bindText(25, _tmpOwnerUserId)
            }
            val _tmpForkedFromRecipeId: String? = entity.forkedFromRecipeId
            if (_tmpForkedFromRecipeId == null) {
                statement.bindNull(26)
            } else {
                statement.bindText(26, _tmpForkedFromRecipeId)
            }
            // needsSync is stored the same way, as 1 or 0. This keeps getDirty's `needsSync = 1`
            // filter consistent with the Boolean, and markClean later writes 0 straight into this
            // column.
            val _tmp_1: Int = if (entity.needsSync) 1 else 0
            statement.bindLong(27, _tmp_1.toLong())
            // Index 28 is the last placeholder. A new column appended to the list in createQuery
            // needs the next index here and a matching read in each reader.
            statement.bindLong(28, entity.updatedAt)
        }
    }

    /**
     * The delete adapter matches on id alone, so every other field of the Recipe passed in is
     * ignored. A Recipe whose id is not in the table deletes nothing and raises no error.
     */
    private val __deleteAdapterOfRecipe: EntityDeleteOrUpdateAdapter<Recipe> = object :
        EntityDeleteOrUpdateAdapter<Recipe>() {
        protected override fun createQuery(): String =
            "DELETE FROM `recipes` WHERE `id` = ?"

        protected override fun bind(statement: SQLiteStatement, entity: Recipe) {
            statement.bindText(1, entity.id)
        }
    }

    /**
     * Writes the whole row, so every column is overwritten, not only the changed ones. A Recipe
     * built with null in coverImagePath, for example, replaces a stored path with NULL. needsSync
     * and favorited likewise take whatever the passed object holds.
     */
    public override suspend fun upsert(recipe: Recipe): Unit = performSuspending(__db, false, true)
        { _connection ->
        __insertAdapterOfRecipe.insert(_connection, recipe)
    }

    /**
     * All rows are written inside one transaction, so an exception on any element rolls back the
     * rows already inserted in this call. If the list holds two Recipes with the same id, the
     * later one replaces the earlier: for two entries with id "a", only the second survives. An
     * empty list writes nothing.
     */
    public override suspend fun upsertAll(recipes: List<Recipe>): Unit =
        performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfRecipe.insert(_connection, recipes)
    }

    /**
     * Removes the row through the delete adapter by id only. deleteById runs the same DELETE when
     * the caller has just the id string.
     */
    public override suspend fun delete(recipe: Recipe): Unit = performSuspending(__db, false, true)
        { _connection ->
        __deleteAdapterOfRecipe.handle(_connection, recipe)
    }

    /**
     * Returns a cold Flow. Each collector runs the query once, and Room runs it again whenever it
     * sees a write to the `recipes` table named in the array below. Each run emits the complete
     * list, never a diff. An empty table emits an empty list rather than emitting nothing.
     */
    public override fun getAll(): Flow<List<Recipe>> {
        // Rows come with the largest addedAt first: for addedAt values 100, 300 and 200 the order
        // is 300, 200, 100. Rows that share the same addedAt have no defined order between them.
        val _sql: String = "SELECT * FROM recipes ORDER BY addedAt DESC"
        // The false argument runs the read without a transaction. The table-name array is what
        // links invalidation to this query, so a query that also read another table would need
        // that table listed too.
        return createFlow(__db, false, arrayOf("recipes")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // Indexes are resolved by name once per run, before any row is read, so the
                // physical order of columns in the table does not matter to SELECT *. If a named
                // column is absent from the result, getColumnIndexOrThrow throws, and the Flow
                // fails instead of emitting a partial list.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
                val _columnIndexOfVideoUrl: Int = getColumnIndexOrThrow(_stmt, "videoUrl")
                val _columnIndexOfDesc: Int = getColumnIndexOrThrow(_stmt, "desc")
                val _columnIndexOfCookTime: Int = getColumnIndexOrThrow(_stmt, "cookTime")
                val _columnIndexOfCalories: Int = getColumnIndexOrThrow(_stmt, "calories")
                val _columnIndexOfServings: Int = getColumnIndexOrThrow(_stmt, "servings")
                val _columnIndexOfNutritionJson: Int = getColumnIndexOrThrow(_stmt, "nutritionJson")
                val _columnIndexOfIngredientsJson: Int =
                    getColumnIndexOrThrow(_stmt, "ingredientsJson")
                val _columnIndexOfStepsJson: Int = getColumnIndexOrThrow(_stmt, "stepsJson")
                val _columnIndexOfSourceUrl: Int = getColumnIndexOrThrow(_stmt, "sourceUrl")
                val _columnIndexOfTranscription: Int = getColumnIndexOrThrow(_stmt, "transcription")
                val _columnIndexOfLabelsJson: Int = getColumnIndexOrThrow(_stmt, "labelsJson")
                val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
                val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
                val _columnIndexOfFavorited: Int = getColumnIndexOrThrow(_stmt, "favorited")
                val _columnIndexOfCookbookIdsJson: Int =
                    getColumnIndexOrThrow(_stmt, "cookbookIdsJson")
                val _columnIndexOfCoverImagePath: Int =
                    getColumnIndexOrThrow(_stmt, "coverImagePath")
                val _columnIndexOfGalleryUrlsJson: Int =
                    getColumnIndexOrThrow(_stmt, "galleryUrlsJson")
                val _columnIndexOfOriginalText: Int = getColumnIndexOrThrow(_stmt, "originalText")
                val _columnIndexOfOriginalImagePath: Int =
                    getColumnIndexOrThrow(_stmt, "originalImagePath")
                val _columnIndexOfOriginalImagePathsJson: Int =
                    getColumnIndexOrThrow(_stmt, "originalImagePathsJson")
                val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "groupId")
                val _columnIndexOfOwnerUserId: Int = getColumnIndexOrThrow(_stmt, "ownerUserId")
                val _columnIndexOfForkedFromRecipeId: Int =
                    getColumnIndexOrThrow(_stmt, "forkedFromRecipeId")
                val _columnIndexOfNeedsSync: Int = getColumnIndexOrThrow(_stmt, "needsSync")
                val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
                // Each step call moves to the next row and returns false after the last one. The
                // loop therefore runs once per row, and an empty result leaves the list empty.
                val _result: MutableList<Recipe> = mutableListOf()
                while (_stmt.step()) {
                    val _item: Recipe
                    val _tmpId: String
                    // id and title are read without an isNull check, matching the non-null Strings
                    // that Recipe takes for them. Each nullable column that follows checks isNull
                    // first and uses null instead of calling getText.
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpTitle: String
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    val _tmpImageUrl: String?
                    if (_stmt.isNull(_columnIndexOfImageUrl)) {
                        _tmpImageUrl = null
                    } else {
                        _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
                    }
                    val _tmpVideoUrl: String?
                    if (_stmt.isNull(_columnIndexOfVideoUrl)) {
                        _tmpVideoUrl = null
                    } else {
                        _tmpVideoUrl = _stmt.getText(_columnIndexOfVideoUrl)
                    }
                    val _tmpDesc: String?
                    if (_stmt.isNull(_columnIndexOfDesc)) {
                        _tmpDesc = null
                    } else {
                        _tmpDesc = _stmt.getText(_columnIndexOfDesc)
                    }
                    val _tmpCookTime: String?
                    if (_stmt.isNull(_columnIndexOfCookTime)) {
                        _tmpCookTime = null
                    } else {
                        _tmpCookTime = _stmt.getText(_columnIndexOfCookTime)
                    }
                    val _tmpCalories: String?
                    if (_stmt.isNull(_columnIndexOfCalories)) {
                        _tmpCalories = null
                    } else {
                        _tmpCalories = _stmt.getText(_columnIndexOfCalories)
                    }
                    val _tmpServings: Int
                    // servings comes back as a Long and is narrowed with toInt, which reverses the
                    // widening done in bind.
                    _tmpServings = _stmt.getLong(_columnIndexOfServings).toInt()
                    val _tmpNutritionJson: String?
                    if (_stmt.isNull(_columnIndexOfNutritionJson)) {
                        _tmpNutritionJson = null
                    } else {
                        _tmpNutritionJson = _stmt.getText(_columnIndexOfNutritionJson)
                    }
                    val _tmpIngredientsJson: String?
                    if (_stmt.isNull(_columnIndexOfIngredientsJson)) {
                        _tmpIngredientsJson = null
                    } else {
                        _tmpIngredientsJson = _stmt.getText(_columnIndexOfIngredientsJson)
                    }
                    val _tmpStepsJson: String?
                    if (_stmt.isNull(_columnIndexOfStepsJson)) {
                        _tmpStepsJson = null
                    } else {
                        _tmpStepsJson = _stmt.getText(_columnIndexOfStepsJson)
                    }
                    val _tmpSourceUrl: String?
                    if (_stmt.isNull(_columnIndexOfSourceUrl)) {
                        _tmpSourceUrl = null
                    } else {
                        _tmpSourceUrl = _stmt.getText(_columnIndexOfSourceUrl)
                    }
                    val _tmpTranscription: String?
                    if (_stmt.isNull(_columnIndexOfTranscription)) {
                        _tmpTranscription = null
                    } else {
                        _tmpTranscription = _stmt.getText(_columnIndexOfTranscription)
                    }
                    val _tmpLabelsJson: String?
                    if (_stmt.isNull(_columnIndexOfLabelsJson)) {
                        _tmpLabelsJson = null
                    } else {
                        _tmpLabelsJson = _stmt.getText(_columnIndexOfLabelsJson)
                    }
                    val _tmpCreatedAt: Long
                    _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                    val _tmpAddedAt: Long
                    _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
                    val _tmpFavorited: Boolean
                    val _tmp: Int
                    // Any non-zero integer counts as true here, so a stored 2 would also map to
                    // true. Rows written through bind only ever hold 1 or 0.
                    _tmp = _stmt.getLong(_columnIndexOfFavorited).toInt()
                    _tmpFavorited = _tmp != 0
                    val _tmpCookbookIdsJson: String?
                    if (_stmt.isNull(_columnIndexOfCookbookIdsJson)) {
                        _tmpCookbookIdsJson = null
                    } else {
                        _tmpCookbookIdsJson = _stmt.getText(_columnIndexOfCookbookIdsJson)
                    }
                    val _tmpCoverImagePath: String?
                    if (_stmt.isNull(_columnIndexOfCoverImagePath)) {
                        _tmpCoverImagePath = null
                    } else {
                        _tmpCoverImagePath = _stmt.getText(_columnIndexOfCoverImagePath)
                    }
                    val _tmpGalleryUrlsJson: String?
                    if (_stmt.isNull(_columnIndexOfGalleryUrlsJson)) {
                        _tmpGalleryUrlsJson = null
                    } else {
                        _tmpGalleryUrlsJson = _stmt.getText(_columnIndexOfGalleryUrlsJson)
                    }
                    val _tmpOriginalText: String?
                    if (_stmt.isNull(_columnIndexOfOriginalText)) {
                        _tmpOriginalText = null
                    } else {
                        _tmpOriginalText = _stmt.getText(_columnIndexOfOriginalText)
                    }
                    val _tmpOriginalImagePath: String?
                    if (_stmt.isNull(_columnIndexOfOriginalImagePath)) {
                        _tmpOriginalImagePath = null
                    } else {
                        _tmpOriginalImagePath = _stmt.getText(_columnIndexOfOriginalImagePath)
                    }
                    val _tmpOriginalImagePathsJson: String?
                    if (_stmt.isNull(_columnIndexOfOriginalImagePathsJson)) {
                        _tmpOriginalImagePathsJson = null
                    } else {
                        _tmpOriginalImagePathsJson =
                            _stmt.getText(_columnIndexOfOriginalImagePathsJson)
                    }
                    val _tmpGroupId: String?
                    if (_stmt.isNull(_columnIndexOfGroupId)) {
                        _tmpGroupId = null
                    } else {
                        _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
                    }
                    val _tmpOwnerUserId: String?
                    if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
                        _tmpOwnerUserId = null
                    } else {
                        _tmpOwnerUserId = _stmt.getText(_columnIndexOfOwnerUserId)
                    }
                    val _tmpForkedFromRecipeId: String?
                    if (_stmt.isNull(_columnIndexOfForkedFromRecipeId)) {
                        _tmpForkedFromRecipeId = null
                    } else {
                        _tmpForkedFromRecipeId = _stmt.getText(_columnIndexOfForkedFromRecipeId)
                    }
                    val _tmpNeedsSync: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfNeedsSync).toInt()
                    _tmpNeedsSync = _tmp_1 != 0
                    val _tmpUpdatedAt: Long
                    _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                    // Arguments are passed by position, so their order must match Recipe's primary
                    // constructor parameters exactly. Two String values swapped here would still
                    // compile but would land in the wrong properties.
                    _item =
                        Recipe(_tmpId,_tmpTitle,_tmpImageUrl,_tmpVideoUrl,_tmpDesc,_tmpCookTime,_tmpCalories,_tmpServings,_tmpNutritionJson,_tmpIngredientsJson,_tmpStepsJson,_tmpSourceUrl,_tmpTranscription,_tmpLabelsJson,_tmpCreatedAt,_tmpAddedAt,_tmpFavorited,_tmpCookbookIdsJson,_tmpCoverImagePath,_tmpGalleryUrlsJson,_tmpOriginalText,_tmpOriginalImagePath,_tmpOriginalImagePathsJson,_tmpGroupId,_tmpOwnerUserId,_tmpForkedFromRecipeId,_tmpNeedsSync,_tmpUpdatedAt)
                    _result.add(_item)
                }
                _result
            } finally {
                // The finally block closes the prepared statement whether the loop finishes or a
                // read throws, so a failing row does not leave the statement open on the
                // connection.
                _stmt.close()
            }
        }
    }

    /**
     * Returns one snapshot list instead of a Flow and does not run again after later writes. There
     * is no ORDER BY, so SQLite promises no row order; a caller that needs getAll's newest-first
     * order has to sort the result itself.
     */
    public override suspend fun getAllList(): List<Recipe> {
        val _sql: String = "SELECT * FROM recipes"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // Unlike getAll, this block runs inside performSuspending, so a missing column
                // surfaces as an exception thrown from the suspend call itself.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
                val _columnIndexOfVideoUrl: Int = getColumnIndexOrThrow(_stmt, "videoUrl")
                val _columnIndexOfDesc: Int = getColumnIndexOrThrow(_stmt, "desc")
                val _columnIndexOfCookTime: Int = getColumnIndexOrThrow(_stmt, "cookTime")
                val _columnIndexOfCalories: Int = getColumnIndexOrThrow(_stmt, "calories")
                val _columnIndexOfServings: Int = getColumnIndexOrThrow(_stmt, "servings")
                val _columnIndexOfNutritionJson: Int = getColumnIndexOrThrow(_stmt, "nutritionJson")
                val _columnIndexOfIngredientsJson: Int =
                    getColumnIndexOrThrow(_stmt, "ingredientsJson")
                val _columnIndexOfStepsJson: Int = getColumnIndexOrThrow(_stmt, "stepsJson")
                val _columnIndexOfSourceUrl: Int = getColumnIndexOrThrow(_stmt, "sourceUrl")
                val _columnIndexOfTranscription: Int = getColumnIndexOrThrow(_stmt, "transcription")
                val _columnIndexOfLabelsJson: Int = getColumnIndexOrThrow(_stmt, "labelsJson")
                val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
                val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
                val _columnIndexOfFavorited: Int = getColumnIndexOrThrow(_stmt, "favorited")
                val _columnIndexOfCookbookIdsJson: Int =
                    getColumnIndexOrThrow(_stmt, "cookbookIdsJson")
                val _columnIndexOfCoverImagePath: Int =
                    getColumnIndexOrThrow(_stmt, "coverImagePath")
                val _columnIndexOfGalleryUrlsJson: Int =
                    getColumnIndexOrThrow(_stmt, "galleryUrlsJson")
                val _columnIndexOfOriginalText: Int = getColumnIndexOrThrow(_stmt, "originalText")
                val _columnIndexOfOriginalImagePath: Int =
                    getColumnIndexOrThrow(_stmt, "originalImagePath")
                val _columnIndexOfOriginalImagePathsJson: Int =
                    getColumnIndexOrThrow(_stmt, "originalImagePathsJson")
                val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "groupId")
                val _columnIndexOfOwnerUserId: Int = getColumnIndexOrThrow(_stmt, "ownerUserId")
                val _columnIndexOfForkedFromRecipeId: Int =
                    getColumnIndexOrThrow(_stmt, "forkedFromRecipeId")
                val _columnIndexOfNeedsSync: Int = getColumnIndexOrThrow(_stmt, "needsSync")
                val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
                val _result: MutableList<Recipe> = mutableListOf()
                // A table with no rows returns an empty list, never null.
                while (_stmt.step()) {
                    val _item: Recipe
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpTitle: String
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    val _tmpImageUrl: String?
                    if (_stmt.isNull(_columnIndexOfImageUrl)) {
                        _tmpImageUrl = null
                    } else {
                        _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
                    }
                    val _tmpVideoUrl: String?
                    if (_stmt.isNull(_columnIndexOfVideoUrl)) {
                        _tmpVideoUrl = null
                    } else {
                        _tmpVideoUrl = _stmt.getText(_columnIndexOfVideoUrl)
                    }
                    val _tmpDesc: String?
                    if (_stmt.isNull(_columnIndexOfDesc)) {
                        _tmpDesc = null
                    } else {
                        _tmpDesc = _stmt.getText(_columnIndexOfDesc)
                    }
                    val _tmpCookTime: String?
                    if (_stmt.isNull(_columnIndexOfCookTime)) {
                        _tmpCookTime = null
                    } else {
                        _tmpCookTime = _stmt.getText(_columnIndexOfCookTime)
                    }
                    val _tmpCalories: String?
                    if (_stmt.isNull(_columnIndexOfCalories)) {
                        _tmpCalories = null
                    } else {
                        _tmpCalories = _stmt.getText(_columnIndexOfCalories)
                    }
                    val _tmpServings: Int
                    _tmpServings = _stmt.getLong(_columnIndexOfServings).toInt()
                    val _tmpNutritionJson: String?
                    if (_stmt.isNull(_columnIndexOfNutritionJson)) {
                        _tmpNutritionJson = null
                    } else {
                        _tmpNutritionJson = _stmt.getText(_columnIndexOfNutritionJson)
                    }
                    val _tmpIngredientsJson: String?
                    if (_stmt.isNull(_columnIndexOfIngredientsJson)) {
                        _tmpIngredientsJson = null
                    } else {
                        _tmpIngredientsJson = _stmt.getText(_columnIndexOfIngredientsJson)
                    }
                    val _tmpStepsJson: String?
                    if (_stmt.isNull(_columnIndexOfStepsJson)) {
                        _tmpStepsJson = null
                    } else {
                        _tmpStepsJson = _stmt.getText(_columnIndexOfStepsJson)
                    }
                    val _tmpSourceUrl: String?
                    if (_stmt.isNull(_columnIndexOfSourceUrl)) {
                        _tmpSourceUrl = null
                    } else {
                        _tmpSourceUrl = _stmt.getText(_columnIndexOfSourceUrl)
                    }
                    val _tmpTranscription: String?
                    if (_stmt.isNull(_columnIndexOfTranscription)) {
                        _tmpTranscription = null
                    } else {
                        _tmpTranscription = _stmt.getText(_columnIndexOfTranscription)
                    }
                    val _tmpLabelsJson: String?
                    if (_stmt.isNull(_columnIndexOfLabelsJson)) {
                        _tmpLabelsJson = null
                    } else {
                        _tmpLabelsJson = _stmt.getText(_columnIndexOfLabelsJson)
                    }
                    val _tmpCreatedAt: Long
                    _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                    val _tmpAddedAt: Long
                    _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
                    val _tmpFavorited: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfFavorited).toInt()
                    _tmpFavorited = _tmp != 0
                    val _tmpCookbookIdsJson: String?
                    if (_stmt.isNull(_columnIndexOfCookbookIdsJson)) {
                        _tmpCookbookIdsJson = null
                    } else {
                        _tmpCookbookIdsJson = _stmt.getText(_columnIndexOfCookbookIdsJson)
                    }
                    val _tmpCoverImagePath: String?
                    if (_stmt.isNull(_columnIndexOfCoverImagePath)) {
                        _tmpCoverImagePath = null
                    } else {
                        _tmpCoverImagePath = _stmt.getText(_columnIndexOfCoverImagePath)
                    }
                    val _tmpGalleryUrlsJson: String?
                    if (_stmt.isNull(_columnIndexOfGalleryUrlsJson)) {
                        _tmpGalleryUrlsJson = null
                    } else {
                        _tmpGalleryUrlsJson = _stmt.getText(_columnIndexOfGalleryUrlsJson)
                    }
                    val _tmpOriginalText: String?
                    if (_stmt.isNull(_columnIndexOfOriginalText)) {
                        _tmpOriginalText = null
                    } else {
                        _tmpOriginalText = _stmt.getText(_columnIndexOfOriginalText)
                    }
                    val _tmpOriginalImagePath: String?
                    if (_stmt.isNull(_columnIndexOfOriginalImagePath)) {
                        _tmpOriginalImagePath = null
                    } else {
                        _tmpOriginalImagePath = _stmt.getText(_columnIndexOfOriginalImagePath)
                    }
                    val _tmpOriginalImagePathsJson: String?
                    if (_stmt.isNull(_columnIndexOfOriginalImagePathsJson)) {
                        _tmpOriginalImagePathsJson = null
                    } else {
                        _tmpOriginalImagePathsJson =
                            _stmt.getText(_columnIndexOfOriginalImagePathsJson)
                    }
                    val _tmpGroupId: String?
                    if (_stmt.isNull(_columnIndexOfGroupId)) {
                        _tmpGroupId = null
                    } else {
                        _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
                    }
                    val _tmpOwnerUserId: String?
                    if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
                        _tmpOwnerUserId = null
                    } else {
                        _tmpOwnerUserId = _stmt.getText(_columnIndexOfOwnerUserId)
                    }
                    val _tmpForkedFromRecipeId: String?
                    if (_stmt.isNull(_columnIndexOfForkedFromRecipeId)) {
                        _tmpForkedFromRecipeId = null
                    } else {
                        _tmpForkedFromRecipeId = _stmt.getText(_columnIndexOfForkedFromRecipeId)
                    }
                    val _tmpNeedsSync: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfNeedsSync).toInt()
                    _tmpNeedsSync = _tmp_1 != 0
                    val _tmpUpdatedAt: Long
                    _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                    // The positional order here must stay identical to the constructor call in
                    // getAll, getById, getFavorites and getDirty.
                    _item =
                        Recipe(_tmpId,_tmpTitle,_tmpImageUrl,_tmpVideoUrl,_tmpDesc,_tmpCookTime,_tmpCalories,_tmpServings,_tmpNutritionJson,_tmpIngredientsJson,_tmpStepsJson,_tmpSourceUrl,_tmpTranscription,_tmpLabelsJson,_tmpCreatedAt,_tmpAddedAt,_tmpFavorited,_tmpCookbookIdsJson,_tmpCoverImagePath,_tmpGalleryUrlsJson,_tmpOriginalText,_tmpOriginalImagePath,_tmpOriginalImagePathsJson,_tmpGroupId,_tmpOwnerUserId,_tmpForkedFromRecipeId,_tmpNeedsSync,_tmpUpdatedAt)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Looks up one recipe by id and returns null when no row matches. Only the first row stepped
     * is read; if more than one row carried the id, the rest would be left unread.
     */
    public override suspend fun getById(id: String): Recipe? {
        val _sql: String = "SELECT * FROM recipes WHERE id = ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            // SQLite placeholders are numbered from 1, and this query has exactly one, so the id
            // always goes to index 1.
            var _argIndex: Int = 1
            try {
                // Binding happens inside try, so finally still closes the statement if bindText
                // throws.
                _stmt.bindText(_argIndex, id)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
                val _columnIndexOfVideoUrl: Int = getColumnIndexOrThrow(_stmt, "videoUrl")
                val _columnIndexOfDesc: Int = getColumnIndexOrThrow(_stmt, "desc")
                val _columnIndexOfCookTime: Int = getColumnIndexOrThrow(_stmt, "cookTime")
                val _columnIndexOfCalories: Int = getColumnIndexOrThrow(_stmt, "calories")
                val _columnIndexOfServings: Int = getColumnIndexOrThrow(_stmt, "servings")
                val _columnIndexOfNutritionJson: Int = getColumnIndexOrThrow(_stmt, "nutritionJson")
                val _columnIndexOfIngredientsJson: Int =
                    getColumnIndexOrThrow(_stmt, "ingredientsJson")
                val _columnIndexOfStepsJson: Int = getColumnIndexOrThrow(_stmt, "stepsJson")
                val _columnIndexOfSourceUrl: Int = getColumnIndexOrThrow(_stmt, "sourceUrl")
                val _columnIndexOfTranscription: Int = getColumnIndexOrThrow(_stmt, "transcription")
                val _columnIndexOfLabelsJson: Int = getColumnIndexOrThrow(_stmt, "labelsJson")
                val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
                val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
                val _columnIndexOfFavorited: Int = getColumnIndexOrThrow(_stmt, "favorited")
                val _columnIndexOfCookbookIdsJson: Int =
                    getColumnIndexOrThrow(_stmt, "cookbookIdsJson")
                val _columnIndexOfCoverImagePath: Int =
                    getColumnIndexOrThrow(_stmt, "coverImagePath")
                val _columnIndexOfGalleryUrlsJson: Int =
                    getColumnIndexOrThrow(_stmt, "galleryUrlsJson")
                val _columnIndexOfOriginalText: Int = getColumnIndexOrThrow(_stmt, "originalText")
                val _columnIndexOfOriginalImagePath: Int =
                    getColumnIndexOrThrow(_stmt, "originalImagePath")
                val _columnIndexOfOriginalImagePathsJson: Int =
                    getColumnIndexOrThrow(_stmt, "originalImagePathsJson")
                val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "groupId")
                val _columnIndexOfOwnerUserId: Int = getColumnIndexOrThrow(_stmt, "ownerUserId")
                val _columnIndexOfForkedFromRecipeId: Int =
                    getColumnIndexOrThrow(_stmt, "forkedFromRecipeId")
                val _columnIndexOfNeedsSync: Int = getColumnIndexOrThrow(_stmt, "needsSync")
                val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
                val _result: Recipe?
                if (_stmt.step()) {
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpTitle: String
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    val _tmpImageUrl: String?
                    if (_stmt.isNull(_columnIndexOfImageUrl)) {
                        _tmpImageUrl = null
                    } else {
                        _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
                    }
                    val _tmpVideoUrl: String?
                    if (_stmt.isNull(_columnIndexOfVideoUrl)) {
                        _tmpVideoUrl = null
                    } else {
                        _tmpVideoUrl = _stmt.getText(_columnIndexOfVideoUrl)
                    }
                    val _tmpDesc: String?
                    if (_stmt.isNull(_columnIndexOfDesc)) {
                        _tmpDesc = null
                    } else {
                        _tmpDesc = _stmt.getText(_columnIndexOfDesc)
                    }
                    val _tmpCookTime: String?
                    if (_stmt.isNull(_columnIndexOfCookTime)) {
                        _tmpCookTime = null
                    } else {
                        _tmpCookTime = _stmt.getText(_columnIndexOfCookTime)
                    }
                    val _tmpCalories: String?
                    if (_stmt.isNull(_columnIndexOfCalories)) {
                        _tmpCalories = null
                    } else {
                        _tmpCalories = _stmt.getText(_columnIndexOfCalories)
                    }
                    val _tmpServings: Int
                    _tmpServings = _stmt.getLong(_columnIndexOfServings).toInt()
                    val _tmpNutritionJson: String?
                    if (_stmt.isNull(_columnIndexOfNutritionJson)) {
                        _tmpNutritionJson = null
                    } else {
                        _tmpNutritionJson = _stmt.getText(_columnIndexOfNutritionJson)
                    }
                    val _tmpIngredientsJson: String?
                    if (_stmt.isNull(_columnIndexOfIngredientsJson)) {
                        _tmpIngredientsJson = null
                    } else {
                        _tmpIngredientsJson = _stmt.getText(_columnIndexOfIngredientsJson)
                    }
                    val _tmpStepsJson: String?
                    if (_stmt.isNull(_columnIndexOfStepsJson)) {
                        _tmpStepsJson = null
                    } else {
                        _tmpStepsJson = _stmt.getText(_columnIndexOfStepsJson)
                    }
                    val _tmpSourceUrl: String?
                    if (_stmt.isNull(_columnIndexOfSourceUrl)) {
                        _tmpSourceUrl = null
                    } else {
                        _tmpSourceUrl = _stmt.getText(_columnIndexOfSourceUrl)
                    }
                    val _tmpTranscription: String?
                    if (_stmt.isNull(_columnIndexOfTranscription)) {
                        _tmpTranscription = null
                    } else {
                        _tmpTranscription = _stmt.getText(_columnIndexOfTranscription)
                    }
                    val _tmpLabelsJson: String?
                    if (_stmt.isNull(_columnIndexOfLabelsJson)) {
                        _tmpLabelsJson = null
                    } else {
                        _tmpLabelsJson = _stmt.getText(_columnIndexOfLabelsJson)
                    }
                    val _tmpCreatedAt: Long
                    _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                    val _tmpAddedAt: Long
                    _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
                    val _tmpFavorited: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfFavorited).toInt()
                    _tmpFavorited = _tmp != 0
                    val _tmpCookbookIdsJson: String?
                    if (_stmt.isNull(_columnIndexOfCookbookIdsJson)) {
                        _tmpCookbookIdsJson = null
                    } else {
                        _tmpCookbookIdsJson = _stmt.getText(_columnIndexOfCookbookIdsJson)
                    }
                    val _tmpCoverImagePath: String?
                    if (_stmt.isNull(_columnIndexOfCoverImagePath)) {
                        _tmpCoverImagePath = null
                    } else {
                        _tmpCoverImagePath = _stmt.getText(_columnIndexOfCoverImagePath)
                    }
                    val _tmpGalleryUrlsJson: String?
                    if (_stmt.isNull(_columnIndexOfGalleryUrlsJson)) {
                        _tmpGalleryUrlsJson = null
                    } else {
                        _tmpGalleryUrlsJson = _stmt.getText(_columnIndexOfGalleryUrlsJson)
                    }
                    val _tmpOriginalText: String?
                    if (_stmt.isNull(_columnIndexOfOriginalText)) {
                        _tmpOriginalText = null
                    } else {
                        _tmpOriginalText = _stmt.getText(_columnIndexOfOriginalText)
                    }
                    val _tmpOriginalImagePath: String?
                    if (_stmt.isNull(_columnIndexOfOriginalImagePath)) {
                        _tmpOriginalImagePath = null
                    } else {
                        _tmpOriginalImagePath = _stmt.getText(_columnIndexOfOriginalImagePath)
                    }
                    val _tmpOriginalImagePathsJson: String?
                    if (_stmt.isNull(_columnIndexOfOriginalImagePathsJson)) {
                        _tmpOriginalImagePathsJson = null
                    } else {
                        _tmpOriginalImagePathsJson =
                            _stmt.getText(_columnIndexOfOriginalImagePathsJson)
                    }
                    val _tmpGroupId: String?
                    if (_stmt.isNull(_columnIndexOfGroupId)) {
                        _tmpGroupId = null
                    } else {
                        _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
                    }
                    val _tmpOwnerUserId: String?
                    if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
                        _tmpOwnerUserId = null
                    } else {
                        _tmpOwnerUserId = _stmt.getText(_columnIndexOfOwnerUserId)
                    }
                    val _tmpForkedFromRecipeId: String?
                    if (_stmt.isNull(_columnIndexOfForkedFromRecipeId)) {
                        _tmpForkedFromRecipeId = null
                    } else {
                        _tmpForkedFromRecipeId = _stmt.getText(_columnIndexOfForkedFromRecipeId)
                    }
                    val _tmpNeedsSync: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfNeedsSync).toInt()
                    _tmpNeedsSync = _tmp_1 != 0
                    val _tmpUpdatedAt: Long
                    _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                    _result =
                        Recipe(_tmpId,_tmpTitle,_tmpImageUrl,_tmpVideoUrl,_tmpDesc,_tmpCookTime,_tmpCalories,_tmpServings,_tmpNutritionJson,_tmpIngredientsJson,_tmpStepsJson,_tmpSourceUrl,_tmpTranscription,_tmpLabelsJson,_tmpCreatedAt,_tmpAddedAt,_tmpFavorited,_tmpCookbookIdsJson,_tmpCoverImagePath,_tmpGalleryUrlsJson,_tmpOriginalText,_tmpOriginalImagePath,_tmpOriginalImagePathsJson,_tmpGroupId,_tmpOwnerUserId,_tmpForkedFromRecipeId,_tmpNeedsSync,_tmpUpdatedAt)
                } else {
                    // A missing id is returned as null rather than thrown, and finally closes the
                    // statement on this path as well.
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Works like getAll but limited to favorited rows. It also emits again after any write to
     * `recipes`, including writes that touch only non-favorite rows, because Room's invalidation
     * works per table, not per row.
     */
    public override fun getFavorites(): Flow<List<Recipe>> {
        // The filter compares with the integer 1, which is the value bind writes for favorited
        // true. The ordering rule is the same as getAll's.
        val _sql: String = "SELECT * FROM recipes WHERE favorited = 1 ORDER BY addedAt DESC"
        // The same table array as getAll, so both Flows are invalidated together by every write in
        // this class.
        return createFlow(__db, false, arrayOf("recipes")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
                val _columnIndexOfVideoUrl: Int = getColumnIndexOrThrow(_stmt, "videoUrl")
                val _columnIndexOfDesc: Int = getColumnIndexOrThrow(_stmt, "desc")
                val _columnIndexOfCookTime: Int = getColumnIndexOrThrow(_stmt, "cookTime")
                val _columnIndexOfCalories: Int = getColumnIndexOrThrow(_stmt, "calories")
                val _columnIndexOfServings: Int = getColumnIndexOrThrow(_stmt, "servings")
                val _columnIndexOfNutritionJson: Int = getColumnIndexOrThrow(_stmt, "nutritionJson")
                val _columnIndexOfIngredientsJson: Int =
                    getColumnIndexOrThrow(_stmt, "ingredientsJson")
                val _columnIndexOfStepsJson: Int = getColumnIndexOrThrow(_stmt, "stepsJson")
                val _columnIndexOfSourceUrl: Int = getColumnIndexOrThrow(_stmt, "sourceUrl")
                val _columnIndexOfTranscription: Int = getColumnIndexOrThrow(_stmt, "transcription")
                val _columnIndexOfLabelsJson: Int = getColumnIndexOrThrow(_stmt, "labelsJson")
                val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
                val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
                val _columnIndexOfFavorited: Int = getColumnIndexOrThrow(_stmt, "favorited")
                val _columnIndexOfCookbookIdsJson: Int =
                    getColumnIndexOrThrow(_stmt, "cookbookIdsJson")
                val _columnIndexOfCoverImagePath: Int =
                    getColumnIndexOrThrow(_stmt, "coverImagePath")
                val _columnIndexOfGalleryUrlsJson: Int =
                    getColumnIndexOrThrow(_stmt, "galleryUrlsJson")
                val _columnIndexOfOriginalText: Int = getColumnIndexOrThrow(_stmt, "originalText")
                val _columnIndexOfOriginalImagePath: Int =
                    getColumnIndexOrThrow(_stmt, "originalImagePath")
                val _columnIndexOfOriginalImagePathsJson: Int =
                    getColumnIndexOrThrow(_stmt, "originalImagePathsJson")
                val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "groupId")
                val _columnIndexOfOwnerUserId: Int = getColumnIndexOrThrow(_stmt, "ownerUserId")
                val _columnIndexOfForkedFromRecipeId: Int =
                    getColumnIndexOrThrow(_stmt, "forkedFromRecipeId")
                val _columnIndexOfNeedsSync: Int = getColumnIndexOrThrow(_stmt, "needsSync")
                val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
                val _result: MutableList<Recipe> = mutableListOf()
                while (_stmt.step()) {
                    val _item: Recipe
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpTitle: String
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    val _tmpImageUrl: String?
                    if (_stmt.isNull(_columnIndexOfImageUrl)) {
                        _tmpImageUrl = null
                    } else {
                        _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
                    }
                    val _tmpVideoUrl: String?
                    if (_stmt.isNull(_columnIndexOfVideoUrl)) {
                        _tmpVideoUrl = null
                    } else {
                        _tmpVideoUrl = _stmt.getText(_columnIndexOfVideoUrl)
                    }
                    val _tmpDesc: String?
                    if (_stmt.isNull(_columnIndexOfDesc)) {
                        _tmpDesc = null
                    } else {
                        _tmpDesc = _stmt.getText(_columnIndexOfDesc)
                    }
                    val _tmpCookTime: String?
                    if (_stmt.isNull(_columnIndexOfCookTime)) {
                        _tmpCookTime = null
                    } else {
                        _tmpCookTime = _stmt.getText(_columnIndexOfCookTime)
                    }
                    val _tmpCalories: String?
                    if (_stmt.isNull(_columnIndexOfCalories)) {
                        _tmpCalories = null
                    } else {
                        _tmpCalories = _stmt.getText(_columnIndexOfCalories)
                    }
                    val _tmpServings: Int
                    _tmpServings = _stmt.getLong(_columnIndexOfServings).toInt()
                    val _tmpNutritionJson: String?
                    if (_stmt.isNull(_columnIndexOfNutritionJson)) {
                        _tmpNutritionJson = null
                    } else {
                        _tmpNutritionJson = _stmt.getText(_columnIndexOfNutritionJson)
                    }
                    val _tmpIngredientsJson: String?
                    if (_stmt.isNull(_columnIndexOfIngredientsJson)) {
                        _tmpIngredientsJson = null
                    } else {
                        _tmpIngredientsJson = _stmt.getText(_columnIndexOfIngredientsJson)
                    }
                    val _tmpStepsJson: String?
                    if (_stmt.isNull(_columnIndexOfStepsJson)) {
                        _tmpStepsJson = null
                    } else {
                        _tmpStepsJson = _stmt.getText(_columnIndexOfStepsJson)
                    }
                    val _tmpSourceUrl: String?
                    if (_stmt.isNull(_columnIndexOfSourceUrl)) {
                        _tmpSourceUrl = null
                    } else {
                        _tmpSourceUrl = _stmt.getText(_columnIndexOfSourceUrl)
                    }
                    val _tmpTranscription: String?
                    if (_stmt.isNull(_columnIndexOfTranscription)) {
                        _tmpTranscription = null
                    } else {
                        _tmpTranscription = _stmt.getText(_columnIndexOfTranscription)
                    }
                    val _tmpLabelsJson: String?
                    if (_stmt.isNull(_columnIndexOfLabelsJson)) {
                        _tmpLabelsJson = null
                    } else {
                        _tmpLabelsJson = _stmt.getText(_columnIndexOfLabelsJson)
                    }
                    val _tmpCreatedAt: Long
                    _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                    val _tmpAddedAt: Long
                    _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
                    val _tmpFavorited: Boolean
                    val _tmp: Int
                    // favorited is still read and mapped even though every row here passed the
                    // filter. A stored 1 maps to true, so every Recipe in this list has favorited
                    // true.
                    _tmp = _stmt.getLong(_columnIndexOfFavorited).toInt()
                    _tmpFavorited = _tmp != 0
                    val _tmpCookbookIdsJson: String?
                    if (_stmt.isNull(_columnIndexOfCookbookIdsJson)) {
                        _tmpCookbookIdsJson = null
                    } else {
                        _tmpCookbookIdsJson = _stmt.getText(_columnIndexOfCookbookIdsJson)
                    }
                    val _tmpCoverImagePath: String?
                    if (_stmt.isNull(_columnIndexOfCoverImagePath)) {
                        _tmpCoverImagePath = null
                    } else {
                        _tmpCoverImagePath = _stmt.getText(_columnIndexOfCoverImagePath)
                    }
                    val _tmpGalleryUrlsJson: String?
                    if (_stmt.isNull(_columnIndexOfGalleryUrlsJson)) {
                        _tmpGalleryUrlsJson = null
                    } else {
                        _tmpGalleryUrlsJson = _stmt.getText(_columnIndexOfGalleryUrlsJson)
                    }
                    val _tmpOriginalText: String?
                    if (_stmt.isNull(_columnIndexOfOriginalText)) {
                        _tmpOriginalText = null
                    } else {
                        _tmpOriginalText = _stmt.getText(_columnIndexOfOriginalText)
                    }
                    val _tmpOriginalImagePath: String?
                    if (_stmt.isNull(_columnIndexOfOriginalImagePath)) {
                        _tmpOriginalImagePath = null
                    } else {
                        _tmpOriginalImagePath = _stmt.getText(_columnIndexOfOriginalImagePath)
                    }
                    val _tmpOriginalImagePathsJson: String?
                    if (_stmt.isNull(_columnIndexOfOriginalImagePathsJson)) {
                        _tmpOriginalImagePathsJson = null
                    } else {
                        _tmpOriginalImagePathsJson =
                            _stmt.getText(_columnIndexOfOriginalImagePathsJson)
                    }
                    val _tmpGroupId: String?
                    if (_stmt.isNull(_columnIndexOfGroupId)) {
                        _tmpGroupId = null
                    } else {
                        _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
                    }
                    val _tmpOwnerUserId: String?
                    if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
                        _tmpOwnerUserId = null
                    } else {
                        _tmpOwnerUserId = _stmt.getText(_columnIndexOfOwnerUserId)
                    }
                    val _tmpForkedFromRecipeId: String?
                    if (_stmt.isNull(_columnIndexOfForkedFromRecipeId)) {
                        _tmpForkedFromRecipeId = null
                    } else {
                        _tmpForkedFromRecipeId = _stmt.getText(_columnIndexOfForkedFromRecipeId)
                    }
                    val _tmpNeedsSync: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfNeedsSync).toInt()
                    _tmpNeedsSync = _tmp_1 != 0
                    val _tmpUpdatedAt: Long
                    _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                    _item =
                        Recipe(_tmpId,_tmpTitle,_tmpImageUrl,_tmpVideoUrl,_tmpDesc,_tmpCookTime,_tmpCalories,_tmpServings,_tmpNutritionJson,_tmpIngredientsJson,_tmpStepsJson,_tmpSourceUrl,_tmpTranscription,_tmpLabelsJson,_tmpCreatedAt,_tmpAddedAt,_tmpFavorited,_tmpCookbookIdsJson,_tmpCoverImagePath,_tmpGalleryUrlsJson,_tmpOriginalText,_tmpOriginalImagePath,_tmpOriginalImagePathsJson,_tmpGroupId,_tmpOwnerUserId,_tmpForkedFromRecipeId,_tmpNeedsSync,_tmpUpdatedAt)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Lists the rows flagged for sync as a single snapshot, with no defined order because there is
     * no ORDER BY. The ids in its result can be passed to markClean to set the flag back to 0.
     */
    public override suspend fun getDirty(): List<Recipe> {
        // Only rows whose needsSync integer is exactly 1 match. Since bind writes only 1 or 0,
        // that is every row upserted with needsSync true.
        val _sql: String = "SELECT * FROM recipes WHERE needsSync = 1"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
                val _columnIndexOfVideoUrl: Int = getColumnIndexOrThrow(_stmt, "videoUrl")
                val _columnIndexOfDesc: Int = getColumnIndexOrThrow(_stmt, "desc")
                val _columnIndexOfCookTime: Int = getColumnIndexOrThrow(_stmt, "cookTime")
                val _columnIndexOfCalories: Int = getColumnIndexOrThrow(_stmt, "calories")
                val _columnIndexOfServings: Int = getColumnIndexOrThrow(_stmt, "servings")
                val _columnIndexOfNutritionJson: Int = getColumnIndexOrThrow(_stmt, "nutritionJson")
                val _columnIndexOfIngredientsJson: Int =
                    getColumnIndexOrThrow(_stmt, "ingredientsJson")
                val _columnIndexOfStepsJson: Int = getColumnIndexOrThrow(_stmt, "stepsJson")
                val _columnIndexOfSourceUrl: Int = getColumnIndexOrThrow(_stmt, "sourceUrl")
                val _columnIndexOfTranscription: Int = getColumnIndexOrThrow(_stmt, "transcription")
                val _columnIndexOfLabelsJson: Int = getColumnIndexOrThrow(_stmt, "labelsJson")
                val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
                val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
                val _columnIndexOfFavorited: Int = getColumnIndexOrThrow(_stmt, "favorited")
                val _columnIndexOfCookbookIdsJson: Int =
                    getColumnIndexOrThrow(_stmt, "cookbookIdsJson")
                val _columnIndexOfCoverImagePath: Int =
                    getColumnIndexOrThrow(_stmt, "coverImagePath")
                val _columnIndexOfGalleryUrlsJson: Int =
                    getColumnIndexOrThrow(_stmt, "galleryUrlsJson")
                val _columnIndexOfOriginalText: Int = getColumnIndexOrThrow(_stmt, "originalText")
                val _columnIndexOfOriginalImagePath: Int =
                    getColumnIndexOrThrow(_stmt, "originalImagePath")
                val _columnIndexOfOriginalImagePathsJson: Int =
                    getColumnIndexOrThrow(_stmt, "originalImagePathsJson")
                val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "groupId")
                val _columnIndexOfOwnerUserId: Int = getColumnIndexOrThrow(_stmt, "ownerUserId")
                val _columnIndexOfForkedFromRecipeId: Int =
                    getColumnIndexOrThrow(_stmt, "forkedFromRecipeId")
                val _columnIndexOfNeedsSync: Int = getColumnIndexOrThrow(_stmt, "needsSync")
                val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
                val _result: MutableList<Recipe> = mutableListOf()
                // When nothing is flagged, the loop never runs and the caller gets an empty list.
                while (_stmt.step()) {
                    val _item: Recipe
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpTitle: String
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    val _tmpImageUrl: String?
                    if (_stmt.isNull(_columnIndexOfImageUrl)) {
                        _tmpImageUrl = null
                    } else {
                        _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
                    }
                    val _tmpVideoUrl: String?
                    if (_stmt.isNull(_columnIndexOfVideoUrl)) {
                        _tmpVideoUrl = null
                    } else {
                        _tmpVideoUrl = _stmt.getText(_columnIndexOfVideoUrl)
                    }
                    val _tmpDesc: String?
                    if (_stmt.isNull(_columnIndexOfDesc)) {
                        _tmpDesc = null
                    } else {
                        _tmpDesc = _stmt.getText(_columnIndexOfDesc)
                    }
                    val _tmpCookTime: String?
                    if (_stmt.isNull(_columnIndexOfCookTime)) {
                        _tmpCookTime = null
                    } else {
                        _tmpCookTime = _stmt.getText(_columnIndexOfCookTime)
                    }
                    val _tmpCalories: String?
                    if (_stmt.isNull(_columnIndexOfCalories)) {
                        _tmpCalories = null
                    } else {
                        _tmpCalories = _stmt.getText(_columnIndexOfCalories)
                    }
                    val _tmpServings: Int
                    _tmpServings = _stmt.getLong(_columnIndexOfServings).toInt()
                    val _tmpNutritionJson: String?
                    if (_stmt.isNull(_columnIndexOfNutritionJson)) {
                        _tmpNutritionJson = null
                    } else {
                        _tmpNutritionJson = _stmt.getText(_columnIndexOfNutritionJson)
                    }
                    val _tmpIngredientsJson: String?
                    if (_stmt.isNull(_columnIndexOfIngredientsJson)) {
                        _tmpIngredientsJson = null
                    } else {
                        _tmpIngredientsJson = _stmt.getText(_columnIndexOfIngredientsJson)
                    }
                    val _tmpStepsJson: String?
                    if (_stmt.isNull(_columnIndexOfStepsJson)) {
                        _tmpStepsJson = null
                    } else {
                        _tmpStepsJson = _stmt.getText(_columnIndexOfStepsJson)
                    }
                    val _tmpSourceUrl: String?
                    if (_stmt.isNull(_columnIndexOfSourceUrl)) {
                        _tmpSourceUrl = null
                    } else {
                        _tmpSourceUrl = _stmt.getText(_columnIndexOfSourceUrl)
                    }
                    val _tmpTranscription: String?
                    if (_stmt.isNull(_columnIndexOfTranscription)) {
                        _tmpTranscription = null
                    } else {
                        _tmpTranscription = _stmt.getText(_columnIndexOfTranscription)
                    }
                    val _tmpLabelsJson: String?
                    if (_stmt.isNull(_columnIndexOfLabelsJson)) {
                        _tmpLabelsJson = null
                    } else {
                        _tmpLabelsJson = _stmt.getText(_columnIndexOfLabelsJson)
                    }
                    val _tmpCreatedAt: Long
                    _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                    val _tmpAddedAt: Long
                    _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
                    val _tmpFavorited: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfFavorited).toInt()
                    _tmpFavorited = _tmp != 0
                    val _tmpCookbookIdsJson: String?
                    if (_stmt.isNull(_columnIndexOfCookbookIdsJson)) {
                        _tmpCookbookIdsJson = null
                    } else {
                        _tmpCookbookIdsJson = _stmt.getText(_columnIndexOfCookbookIdsJson)
                    }
                    val _tmpCoverImagePath: String?
                    if (_stmt.isNull(_columnIndexOfCoverImagePath)) {
                        _tmpCoverImagePath = null
                    } else {
                        _tmpCoverImagePath = _stmt.getText(_columnIndexOfCoverImagePath)
                    }
                    val _tmpGalleryUrlsJson: String?
                    if (_stmt.isNull(_columnIndexOfGalleryUrlsJson)) {
                        _tmpGalleryUrlsJson = null
                    } else {
                        _tmpGalleryUrlsJson = _stmt.getText(_columnIndexOfGalleryUrlsJson)
                    }
                    val _tmpOriginalText: String?
                    if (_stmt.isNull(_columnIndexOfOriginalText)) {
                        _tmpOriginalText = null
                    } else {
                        _tmpOriginalText = _stmt.getText(_columnIndexOfOriginalText)
                    }
                    val _tmpOriginalImagePath: String?
                    if (_stmt.isNull(_columnIndexOfOriginalImagePath)) {
                        _tmpOriginalImagePath = null
                    } else {
                        _tmpOriginalImagePath = _stmt.getText(_columnIndexOfOriginalImagePath)
                    }
                    val _tmpOriginalImagePathsJson: String?
                    if (_stmt.isNull(_columnIndexOfOriginalImagePathsJson)) {
                        _tmpOriginalImagePathsJson = null
                    } else {
                        _tmpOriginalImagePathsJson =
                            _stmt.getText(_columnIndexOfOriginalImagePathsJson)
                    }
                    val _tmpGroupId: String?
                    if (_stmt.isNull(_columnIndexOfGroupId)) {
                        _tmpGroupId = null
                    } else {
                        _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
                    }
                    val _tmpOwnerUserId: String?
                    if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
                        _tmpOwnerUserId = null
                    } else {
                        _tmpOwnerUserId = _stmt.getText(_columnIndexOfOwnerUserId)
                    }
                    val _tmpForkedFromRecipeId: String?
                    if (_stmt.isNull(_columnIndexOfForkedFromRecipeId)) {
                        _tmpForkedFromRecipeId = null
                    } else {
                        _tmpForkedFromRecipeId = _stmt.getText(_columnIndexOfForkedFromRecipeId)
                    }
                    val _tmpNeedsSync: Boolean
                    val _tmp_1: Int
                    // needsSync is mapped the same way as favorited. Only rows holding 1 reached
                    // this point, so every Recipe returned here has needsSync true.
                    _tmp_1 = _stmt.getLong(_columnIndexOfNeedsSync).toInt()
                    _tmpNeedsSync = _tmp_1 != 0
                    val _tmpUpdatedAt: Long
                    _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                    _item =
                        Recipe(_tmpId,_tmpTitle,_tmpImageUrl,_tmpVideoUrl,_tmpDesc,_tmpCookTime,_tmpCalories,_tmpServings,_tmpNutritionJson,_tmpIngredientsJson,_tmpStepsJson,_tmpSourceUrl,_tmpTranscription,_tmpLabelsJson,_tmpCreatedAt,_tmpAddedAt,_tmpFavorited,_tmpCookbookIdsJson,_tmpCoverImagePath,_tmpGalleryUrlsJson,_tmpOriginalText,_tmpOriginalImagePath,_tmpOriginalImagePathsJson,_tmpGroupId,_tmpOwnerUserId,_tmpForkedFromRecipeId,_tmpNeedsSync,_tmpUpdatedAt)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * COUNT(*) always yields exactly one row, holding 0 for an empty table. The else branch that
     * returns 0 only guards a statement that produces no row.
     */
    public override suspend fun count(): Int {
        val _sql: String = "SELECT COUNT(*) FROM recipes"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _result: Int
                if (_stmt.step()) {
                    val _tmp: Int
                    // The single result column has no name to look up, so it is read by position
                    // 0, and the Long count is narrowed to Int.
                    _tmp = _stmt.getLong(0).toInt()
                    _result = _tmp
                } else {
                    _result = 0
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Sets needsSync to 0 for the listed ids, whatever the row holds at that moment. A row flagged
     * again by an upsert after getDirty read it is therefore cleared as well if its id is in the
     * list. Ids with no matching row are ignored.
     */
    public override suspend fun markClean(ids: List<String>) {
        val _stringBuilder: StringBuilder = StringBuilder()
        // The SQL text is built before performSuspending because it depends only on the list size,
        // not on the connection.
        _stringBuilder.append("UPDATE recipes SET needsSync = 0 WHERE id IN (")
        val _inputSize: Int = ids.size
        // appendPlaceholders adds one `?` per id, separated by commas, so three ids give `WHERE id
        // IN (?,?,?)`. An empty list gives `IN ()`, which SQLite accepts and evaluates as false,
        // so nothing is updated. A list longer than SQLite's limit on host parameters makes
        // prepare fail.
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        // This is a write on the `recipes` table, so once it commits, Flows from getAll and
        // getFavorites query again and emit the updated rows.
        performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            // Binding walks the list in order from index 1, so the nth id fills the nth
            // placeholder. A duplicate id just repeats a value in the IN list and changes nothing.
            var _argIndex: Int = 1
            try {
                for (_item: String in ids) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                // A single step runs the UPDATE. Its Boolean result is not used, because an UPDATE
                // returns no rows.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deletes every row whose id is in the list; the statement is built the same way as in
     * markClean. An empty list gives `IN ()`, which matches no row, so nothing is deleted.
     */
    public override suspend fun deleteByIds(ids: List<String>) {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("DELETE FROM recipes WHERE id IN (")
        val _inputSize: Int = ids.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        // Ids that match no row are passed over without error, and duplicates in the list have no
        // extra effect.
        performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            var _argIndex: Int = 1
            try {
                for (_item: String in ids) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Keeps only the listed ids and deletes every other row. For a table holding a, b and c, a
     * call with [a, b] removes c. An empty list gives `NOT IN ()`, which SQLite evaluates as true
     * for every row, so the whole table is emptied.
     */
    public override suspend fun deleteNotIn(ids: List<String>) {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("DELETE FROM recipes WHERE id NOT IN (")
        val _inputSize: Int = ids.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            var _argIndex: Int = 1
            try {
                for (_item: String in ids) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                // One step runs the DELETE. After the transaction commits, any collected Flow from
                // getAll or getFavorites emits the reduced list.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Runs the same DELETE as the delete adapter but takes only the id string. An id with no
     * matching row deletes nothing.
     */
    public override suspend fun deleteById(id: String) {
        val _sql: String = "DELETE FROM recipes WHERE id = ?"
        performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            var _argIndex: Int = 1
            try {
                _stmt.bindText(_argIndex, id)
                // One step runs the DELETE, and finally closes the statement even when the step
                // throws.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * getRequiredConverters returns an empty list because every column maps directly to String,
     * Int, Long or Boolean. The *Json fields are stored and returned as raw text, and nothing in
     * this class parses them.
     */
    public companion object {
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
