/*
 * Maps MealPlanItem objects to and from rows of meal_plan_items through Room's runtime helpers on
 * one RoomDatabase. Writes go through performSuspending on a writable connection inside a
 * transaction, using one insert adapter for the upserts and one delete adapter keyed by id.
 * One-shot reads use a read-only connection with no transaction, while getAll wraps its query in
 * createFlow so it runs again whenever the table changes. Each read looks up column positions by
 * name once, then steps through the rows, turning SQL NULL into Kotlin null and integer flags into
 * Booleans. Every statement is closed in a finally block, so a failed bind or read still releases
 * it.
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
import com.example.pullit.data.model.MealPlanItem
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(
    "UNCHECKED_CAST",
    "LocalVariableName",
    "REDUNDANT_NULLABLE",
    "REDUNDANT_PROJECTION",
    "SelfAssignment",
)
/**
 * Room DAO over the `meal_plan_items` table, written in the form of Room's generated code (no
 * annotation processor runs in this build). Writes run in a transaction on a writable connection,
 * reads on a read-only one, and rows map to MealPlanItem by column name.
 */
public class MealPlanDao_Impl(
    private val __db: RoomDatabase,
) : MealPlanDao {
    /**
     * Writes a full MealPlanItem row; REPLACE overwrites every column of a row with the same id.
     */
    private val __insertAdapterOfMealPlanItem: EntityInsertAdapter<MealPlanItem> = object :
        EntityInsertAdapter<MealPlanItem>() {
        // The column list fixes the placeholder positions: bind must write id to 1, recipeId to 2
        // and so on through updatedAt at 12. A column added here needs a matching bind index and a
        // matching read in each of the three mapping loops below.
        protected override fun createQuery(): String =
            "INSERT OR REPLACE INTO `meal_plan_items` (`id`,`recipeId`,`note`,`servings`,`addedAt`,`date`,`mealType`,`calendarEventId`,`groupId`,`createdByUserId`,`needsSync`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

        // Each nullable field is read into a local once and bound as SQL NULL when absent, because
        // bindText and bindLong take non-null values. id, servings, addedAt, needsSync and
        // updatedAt are non-null and are bound directly.
        protected override fun bind(statement: SQLiteStatement, entity: MealPlanItem) {
            // id is the value that REPLACE conflicts on and that the delete adapter matches, so it
            // decides which row a write lands on.
            statement.bindText(1, entity.id)
            val _tmpRecipeId: String? = entity.recipeId
            if (_tmpRecipeId == null) {
                statement.bindNull(2)
            } else {
                statement.bindText(2, _tmpRecipeId)
            }
            val _tmpNote: String? = entity.note
            if (_tmpNote == null) {
                statement.bindNull(3)
            } else {
                statement.bindText(3, _tmpNote)
            }
            // servings is an Int widened to Long for binding; the reads narrow it back with toInt,
            // so a value written here comes back unchanged.
            statement.bindLong(4, entity.servings.toLong())
            statement.bindLong(5, entity.addedAt)
            val _tmpDate: Long? = entity.date
            if (_tmpDate == null) {
                statement.bindNull(6)
            } else {
                statement.bindLong(6, _tmpDate)
            }
            val _tmpMealType: String? = entity.mealType
            if (_tmpMealType == null) {
                statement.bindNull(7)
            } else {
                statement.bindText(7, _tmpMealType)
            }
            val _tmpCalendarEventId: String? = entity.calendarEventId
            if (_tmpCalendarEventId == null) {
                statement.bindNull(8)
            } else {
                statement.bindText(8, _tmpCalendarEventId)
            }
            val _tmpGroupId: String? = entity.groupId
            if (_tmpGroupId == null) {
                statement.bindNull(9)
            } else {
                statement.bindText(9, _tmpGroupId)
            }
            val _tmpCreatedByUserId: String? = entity.createdByUserId
            if (_tmpCreatedByUserId == null) {
                statement.bindNull(10)
            } else {
                statement.bindText(10, _tmpCreatedByUserId)
            }
            // The Boolean is stored as 1 or 0; getDirty's needsSync = 1 filter finds true rows
            // only because true is written as exactly 1.
            val _tmp: Int = if (entity.needsSync) 1 else 0
            statement.bindLong(11, _tmp.toLong())
            statement.bindLong(12, entity.updatedAt)
        }
    }

    /**
     * Removes rows by id only.
     */
    private val __deleteAdapterOfMealPlanItem: EntityDeleteOrUpdateAdapter<MealPlanItem> = object :
        EntityDeleteOrUpdateAdapter<MealPlanItem>() {
        // Only id appears in the WHERE clause, so the other fields of the item passed to delete
        // are ignored and an outdated copy still removes the stored row.
        protected override fun createQuery(): String =
            "DELETE FROM `meal_plan_items` WHERE `id` = ?"

        protected override fun bind(statement: SQLiteStatement, entity: MealPlanItem) {
            statement.bindText(1, entity.id)
        }
    }

    /**
     * The flags mean not read-only and inside a transaction; if the insert throws, the transaction
     * rolls back and the exception reaches the caller.
     */
    public override suspend fun upsert(item: MealPlanItem): Unit = performSuspending(__db, false, true)
        { _connection ->
        __insertAdapterOfMealPlanItem.insert(_connection, item)
    }

    /**
     * The whole list is written in one transaction, so a failure on any item leaves none of them
     * stored, and an empty list writes nothing. When two items share an id, the later one in the
     * list is the row that remains, since REPLACE applies item by item in order.
     */
    public override suspend fun upsertAll(items: List<MealPlanItem>): Unit =
        performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfMealPlanItem.insert(_connection, items)
    }

    /**
     * handle returns the number of deleted rows, which is dropped here, so deleting an id that is
     * not stored completes without error.
     */
    public override suspend fun delete(item: MealPlanItem): Unit = performSuspending(__db, false, true)
        { _connection ->
        __deleteAdapterOfMealPlanItem.handle(_connection, item)
    }

    /**
     * Observable list of all items, oldest addedAt first, re-emitted after each write to
     * `meal_plan_items`.
     */
    public override fun getAll(): Flow<List<MealPlanItem>> {
        // The query text is held outside the lambda because createFlow runs the lambda again on
        // every change, preparing a new statement each time.
        val _sql: String = "SELECT * FROM meal_plan_items ORDER BY addedAt ASC"
        // The false argument means no transaction; the table name is what createFlow watches. The
        // block runs when the flow is collected and again after any write to meal_plan_items,
        // including those made by markClean, deleteByIds and deleteAll, and each run emits a
        // freshly mapped list.
        return createFlow(__db, false, arrayOf("meal_plan_items")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // Column positions are found by name once per run, before stepping, so the order
                // of columns returned by SELECT * does not matter; getColumnIndexOrThrow throws if
                // a named column is missing from the result.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfRecipeId: Int = getColumnIndexOrThrow(_stmt, "recipeId")
                val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
                val _columnIndexOfServings: Int = getColumnIndexOrThrow(_stmt, "servings")
                val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
                val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
                val _columnIndexOfMealType: Int = getColumnIndexOrThrow(_stmt, "mealType")
                val _columnIndexOfCalendarEventId: Int =
                    getColumnIndexOrThrow(_stmt, "calendarEventId")
                val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "groupId")
                val _columnIndexOfCreatedByUserId: Int =
                    getColumnIndexOrThrow(_stmt, "createdByUserId")
                val _columnIndexOfNeedsSync: Int = getColumnIndexOrThrow(_stmt, "needsSync")
                val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
                // A new list is built on every run, so a list already emitted is never changed by
                // a later emission.
                val _result: MutableList<MealPlanItem> = mutableListOf()
                // step returns false after the last row, so an empty table yields an empty list
                // rather than null.
                while (_stmt.step()) {
                    val _item: MealPlanItem
                    val _tmpId: String
                    // id is read with getText and no null check, matching its non-null type in
                    // MealPlanItem.
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpRecipeId: String?
                    if (_stmt.isNull(_columnIndexOfRecipeId)) {
                        _tmpRecipeId = null
                    } else {
                        _tmpRecipeId = _stmt.getText(_columnIndexOfRecipeId)
                    }
                    val _tmpNote: String?
                    if (_stmt.isNull(_columnIndexOfNote)) {
                        _tmpNote = null
                    } else {
                        _tmpNote = _stmt.getText(_columnIndexOfNote)
                    }
                    val _tmpServings: Int
                    // servings comes back as a 64-bit integer and is narrowed to Int with toInt.
                    _tmpServings = _stmt.getLong(_columnIndexOfServings).toInt()
                    val _tmpAddedAt: Long
                    _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
                    val _tmpDate: Long?
                    if (_stmt.isNull(_columnIndexOfDate)) {
                        _tmpDate = null
                    } else {
                        _tmpDate = _stmt.getLong(_columnIndexOfDate)
                    }
                    val _tmpMealType: String?
                    if (_stmt.isNull(_columnIndexOfMealType)) {
                        _tmpMealType = null
                    } else {
                        _tmpMealType = _stmt.getText(_columnIndexOfMealType)
                    }
                    val _tmpCalendarEventId: String?
                    if (_stmt.isNull(_columnIndexOfCalendarEventId)) {
                        _tmpCalendarEventId = null
                    } else {
                        _tmpCalendarEventId = _stmt.getText(_columnIndexOfCalendarEventId)
                    }
                    val _tmpGroupId: String?
                    if (_stmt.isNull(_columnIndexOfGroupId)) {
                        _tmpGroupId = null
                    } else {
                        _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
                    }
                    val _tmpCreatedByUserId: String?
                    if (_stmt.isNull(_columnIndexOfCreatedByUserId)) {
                        _tmpCreatedByUserId = null
                    } else {
                        _tmpCreatedByUserId = _stmt.getText(_columnIndexOfCreatedByUserId)
                    }
                    val _tmpNeedsSync: Boolean
                    val _tmp: Int
                    // Any nonzero stored value maps to true here, while the writes in this class
                    // store only 1 or 0.
                    _tmp = _stmt.getLong(_columnIndexOfNeedsSync).toInt()
                    _tmpNeedsSync = _tmp != 0
                    val _tmpUpdatedAt: Long
                    _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                    // Constructor arguments are passed by position, so their order must follow
                    // MealPlanItem's declared parameters, not the SELECT column order; swapping
                    // two String fields there would compile and silently mix values.
                    _item =
                        MealPlanItem(_tmpId,_tmpRecipeId,_tmpNote,_tmpServings,_tmpAddedAt,_tmpDate,_tmpMealType,_tmpCalendarEventId,_tmpGroupId,_tmpCreatedByUserId,_tmpNeedsSync,_tmpUpdatedAt)
                    _result.add(_item)
                }
                // The finished list is the lambda's value, and it is what createFlow emits.
                _result
            } finally {
                // Closing in finally releases the statement even when a column lookup or a read
                // throws.
                _stmt.close()
            }
        }
    }

    /**
     * Every item once, in no defined order.
     */
    public override suspend fun getAllList(): List<MealPlanItem> {
        val _sql: String = "SELECT * FROM meal_plan_items"
        // The flags mean read-only and no transaction. Unlike getAll there is no ORDER BY, so the
        // order of the returned list is whatever SQLite produces.
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfRecipeId: Int = getColumnIndexOrThrow(_stmt, "recipeId")
                val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
                val _columnIndexOfServings: Int = getColumnIndexOrThrow(_stmt, "servings")
                val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
                val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
                val _columnIndexOfMealType: Int = getColumnIndexOrThrow(_stmt, "mealType")
                val _columnIndexOfCalendarEventId: Int =
                    getColumnIndexOrThrow(_stmt, "calendarEventId")
                val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "groupId")
                val _columnIndexOfCreatedByUserId: Int =
                    getColumnIndexOrThrow(_stmt, "createdByUserId")
                val _columnIndexOfNeedsSync: Int = getColumnIndexOrThrow(_stmt, "needsSync")
                val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
                val _result: MutableList<MealPlanItem> = mutableListOf()
                // Rows are mapped exactly as in getAll; a change to MealPlanItem's fields must be
                // made in getAll, getAllList and getDirty alike.
                while (_stmt.step()) {
                    val _item: MealPlanItem
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpRecipeId: String?
                    if (_stmt.isNull(_columnIndexOfRecipeId)) {
                        _tmpRecipeId = null
                    } else {
                        _tmpRecipeId = _stmt.getText(_columnIndexOfRecipeId)
                    }
                    val _tmpNote: String?
                    if (_stmt.isNull(_columnIndexOfNote)) {
                        _tmpNote = null
                    } else {
                        _tmpNote = _stmt.getText(_columnIndexOfNote)
                    }
                    val _tmpServings: Int
                    _tmpServings = _stmt.getLong(_columnIndexOfServings).toInt()
                    val _tmpAddedAt: Long
                    _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
                    val _tmpDate: Long?
                    if (_stmt.isNull(_columnIndexOfDate)) {
                        _tmpDate = null
                    } else {
                        _tmpDate = _stmt.getLong(_columnIndexOfDate)
                    }
                    val _tmpMealType: String?
                    if (_stmt.isNull(_columnIndexOfMealType)) {
                        _tmpMealType = null
                    } else {
                        _tmpMealType = _stmt.getText(_columnIndexOfMealType)
                    }
                    val _tmpCalendarEventId: String?
                    if (_stmt.isNull(_columnIndexOfCalendarEventId)) {
                        _tmpCalendarEventId = null
                    } else {
                        _tmpCalendarEventId = _stmt.getText(_columnIndexOfCalendarEventId)
                    }
                    val _tmpGroupId: String?
                    if (_stmt.isNull(_columnIndexOfGroupId)) {
                        _tmpGroupId = null
                    } else {
                        _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
                    }
                    val _tmpCreatedByUserId: String?
                    if (_stmt.isNull(_columnIndexOfCreatedByUserId)) {
                        _tmpCreatedByUserId = null
                    } else {
                        _tmpCreatedByUserId = _stmt.getText(_columnIndexOfCreatedByUserId)
                    }
                    val _tmpNeedsSync: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfNeedsSync).toInt()
                    _tmpNeedsSync = _tmp != 0
                    val _tmpUpdatedAt: Long
                    _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                    _item =
                        MealPlanItem(_tmpId,_tmpRecipeId,_tmpNote,_tmpServings,_tmpAddedAt,_tmpDate,_tmpMealType,_tmpCalendarEventId,_tmpGroupId,_tmpCreatedByUserId,_tmpNeedsSync,_tmpUpdatedAt)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * True when any meal plan item points at this recipe id.
     */
    public override suspend fun existsByRecipeId(recipeId: String): Boolean {
        // EXISTS returns one row holding 0 or 1, so the query reads a single value instead of
        // loading items.
        val _sql: String = "SELECT EXISTS(SELECT 1 FROM meal_plan_items WHERE recipeId = ?)"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            // The index stays at 1 because the query has a single placeholder.
            var _argIndex: Int = 1
            try {
                _stmt.bindText(_argIndex, recipeId)
                val _result: Boolean
                // If step yields no row the result falls back to false; otherwise column 0 holds
                // the EXISTS value, for example 1 when two items point at the recipe and 0 when
                // none do.
                if (_stmt.step()) {
                    val _tmp: Int
                    _tmp = _stmt.getLong(0).toInt()
                    _result = _tmp != 0
                } else {
                    _result = false
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Items flagged for sync.
     */
    public override suspend fun getDirty(): List<MealPlanItem> {
        val _sql: String = "SELECT * FROM meal_plan_items WHERE needsSync = 1"
        // Read-only and no transaction. The filter matches only rows whose flag is exactly 1, the
        // value the insert adapter writes for true.
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfRecipeId: Int = getColumnIndexOrThrow(_stmt, "recipeId")
                val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
                val _columnIndexOfServings: Int = getColumnIndexOrThrow(_stmt, "servings")
                val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
                val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
                val _columnIndexOfMealType: Int = getColumnIndexOrThrow(_stmt, "mealType")
                val _columnIndexOfCalendarEventId: Int =
                    getColumnIndexOrThrow(_stmt, "calendarEventId")
                val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "groupId")
                val _columnIndexOfCreatedByUserId: Int =
                    getColumnIndexOrThrow(_stmt, "createdByUserId")
                val _columnIndexOfNeedsSync: Int = getColumnIndexOrThrow(_stmt, "needsSync")
                val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
                val _result: MutableList<MealPlanItem> = mutableListOf()
                // Same row mapping as getAll, restricted to the rows the filter selects.
                while (_stmt.step()) {
                    val _item: MealPlanItem
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpRecipeId: String?
                    if (_stmt.isNull(_columnIndexOfRecipeId)) {
                        _tmpRecipeId = null
                    } else {
                        _tmpRecipeId = _stmt.getText(_columnIndexOfRecipeId)
                    }
                    val _tmpNote: String?
                    if (_stmt.isNull(_columnIndexOfNote)) {
                        _tmpNote = null
                    } else {
                        _tmpNote = _stmt.getText(_columnIndexOfNote)
                    }
                    val _tmpServings: Int
                    _tmpServings = _stmt.getLong(_columnIndexOfServings).toInt()
                    val _tmpAddedAt: Long
                    _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
                    val _tmpDate: Long?
                    if (_stmt.isNull(_columnIndexOfDate)) {
                        _tmpDate = null
                    } else {
                        _tmpDate = _stmt.getLong(_columnIndexOfDate)
                    }
                    val _tmpMealType: String?
                    if (_stmt.isNull(_columnIndexOfMealType)) {
                        _tmpMealType = null
                    } else {
                        _tmpMealType = _stmt.getText(_columnIndexOfMealType)
                    }
                    val _tmpCalendarEventId: String?
                    if (_stmt.isNull(_columnIndexOfCalendarEventId)) {
                        _tmpCalendarEventId = null
                    } else {
                        _tmpCalendarEventId = _stmt.getText(_columnIndexOfCalendarEventId)
                    }
                    val _tmpGroupId: String?
                    if (_stmt.isNull(_columnIndexOfGroupId)) {
                        _tmpGroupId = null
                    } else {
                        _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
                    }
                    val _tmpCreatedByUserId: String?
                    if (_stmt.isNull(_columnIndexOfCreatedByUserId)) {
                        _tmpCreatedByUserId = null
                    } else {
                        _tmpCreatedByUserId = _stmt.getText(_columnIndexOfCreatedByUserId)
                    }
                    val _tmpNeedsSync: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfNeedsSync).toInt()
                    _tmpNeedsSync = _tmp != 0
                    val _tmpUpdatedAt: Long
                    _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                    _item =
                        MealPlanItem(_tmpId,_tmpRecipeId,_tmpNote,_tmpServings,_tmpAddedAt,_tmpDate,_tmpMealType,_tmpCalendarEventId,_tmpGroupId,_tmpCreatedByUserId,_tmpNeedsSync,_tmpUpdatedAt)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Clears needsSync for the given ids. An empty list gives `IN ()`, which matches nothing.
     */
    public override suspend fun markClean(ids: List<String>) {
        // The SQL is assembled on every call because the placeholder count follows the list size:
        // three ids produce WHERE id IN (?,?,?).
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("UPDATE meal_plan_items SET needsSync = 0 WHERE id IN (")
        val _inputSize: Int = ids.size
        // appendPlaceholders writes one comma-separated question mark per id, so the bind loop
        // below fills every placeholder exactly once.
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        // Runs on a writable connection inside a transaction; the write also notifies a collected
        // getAll flow, which then emits the items with their flags cleared.
        performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            var _argIndex: Int = 1
            try {
                // Ids are bound in list order starting at position 1, one per placeholder; a
                // repeated id just binds the same value twice and changes the row once.
                for (_item: String in ids) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                // One step executes the UPDATE; it returns no rows, so its result is not used.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deletes the rows whose id is in the list, with the SQL built as in markClean: an empty list
     * gives IN () and deletes nothing, and ids not in the table are skipped without error.
     */
    public override suspend fun deleteByIds(ids: List<String>) {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("DELETE FROM meal_plan_items WHERE id IN (")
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
                // A single step runs the DELETE; how many rows it removed is not reported to the
                // caller.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Removes every row in one statement inside a transaction; a collected getAll flow then emits
     * an empty list.
     */
    public override suspend fun deleteAll() {
        val _sql: String = "DELETE FROM meal_plan_items"
        performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Lists no type converters, because every column maps to a String, a Long, an Int or a
     * Boolean stored as an integer.
     */
    public companion object {
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
