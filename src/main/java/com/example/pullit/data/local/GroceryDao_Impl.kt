/*
 * Implements GroceryDao with Room's connection and statement API over grocery_items. Each method
 * passes a block to performSuspending, or to createFlow for the watched list. The block prepares
 * its SQL, binds arguments from index 1, steps, and closes the statement in a finally. One insert
 * adapter serves both upserts and maps ten fields to ten placeholders, and the three reads map
 * rows back in the same order. The two booleans, checked and needsSync, are stored as 1 or 0, the
 * values deleteChecked and getDirty compare against.
 */
package com.example.pullit.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.pullit.data.model.GroceryItem
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * The suppressions cover the declare-then-assign locals and underscore names used below.
 */
@Suppress(
    "UNCHECKED_CAST",
    "LocalVariableName",
    "REDUNDANT_NULLABLE",
    "REDUNDANT_PROJECTION",
    "SelfAssignment",
)
/**
 * Room DAO over the `grocery_items` table, written in the form of Room's generated code (no
 * annotation processor runs in this build). Writes run in a transaction on a writable connection,
 * reads on a read-only one, and rows map to GroceryItem by column name.
 */
public class GroceryDao_Impl(
    private val __db: RoomDatabase,
) : GroceryDao {
    /**
     * Writes a full GroceryItem row; REPLACE overwrites every column of a row with the same id.
     */
    private val __insertAdapterOfGroceryItem: EntityInsertAdapter<GroceryItem> = object :
        EntityInsertAdapter<GroceryItem>() {
        // The column list fixes the numbering: id is ?1, checked ?4, needsSync ?9 and updatedAt
        // ?10, and bind must follow it.
        protected override fun createQuery(): String =
            "INSERT OR REPLACE INTO `grocery_items` (`id`,`name`,`amount`,`checked`,`category`,`fromRecipesJson`,`groupId`,`createdByUserId`,`needsSync`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?)"

        // Binds one GroceryItem to placeholders 1 through 10 before the adapter executes the
        // insert.
        protected override fun bind(statement: SQLiteStatement, entity: GroceryItem) {
            statement.bindText(1, entity.id)
            // name and amount are bound with no null check because GroceryItem gives them as
            // non-null String; amount is stored as text, not as a number.
            statement.bindText(2, entity.name)
            statement.bindText(3, entity.amount)
            // checked becomes 1 or 0; deleteChecked removes only rows holding exactly 1.
            val _tmp: Int = if (entity.checked) 1 else 0
            statement.bindLong(4, _tmp.toLong())
            // A missing optional value is written as SQL NULL, which the reads turn back into null
            // through isNull.
            val _tmpCategory: String? = entity.category
            if (_tmpCategory == null) {
                statement.bindNull(5)
            } else {
                statement.bindText(5, _tmpCategory)
            }
            val _tmpFromRecipesJson: String? = entity.fromRecipesJson
            if (_tmpFromRecipesJson == null) {
                statement.bindNull(6)
            } else {
                statement.bindText(6, _tmpFromRecipesJson)
            }
            val _tmpGroupId: String? = entity.groupId
            if (_tmpGroupId == null) {
                statement.bindNull(7)
            } else {
                statement.bindText(7, _tmpGroupId)
            }
            val _tmpCreatedByUserId: String? = entity.createdByUserId
            if (_tmpCreatedByUserId == null) {
                statement.bindNull(8)
            } else {
                statement.bindText(8, _tmpCreatedByUserId)
            }
            // Named _tmp_1 because _tmp already holds checked; needsSync is stored the same 1-or-0
            // way, and getDirty filters on 1.
            val _tmp_1: Int = if (entity.needsSync) 1 else 0
            statement.bindLong(9, _tmp_1.toLong())
            // updatedAt goes in as a Long and is read back unchanged.
            statement.bindLong(10, entity.updatedAt)
        }
    }

    /**
     * A writable connection inside a transaction (false, true): the row is committed only if the
     * block returns normally.
     */
    public override suspend fun upsert(item: GroceryItem): Unit = performSuspending(__db, false, true)
        { _connection ->
        __insertAdapterOfGroceryItem.insert(_connection, item)
    }

    /**
     * All items go in one transaction, so a failure on any item keeps none of them, and an empty
     * list commits nothing.
     */
    public override suspend fun upsertAll(items: List<GroceryItem>): Unit =
        performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfGroceryItem.insert(_connection, items)
    }

    /**
     * Observable list of all grocery items, re-emitted after each write to `grocery_items`.
     */
    public override fun getAll(): Flow<List<GroceryItem>> {
        // No ORDER BY, so items arrive in SQLite's order and any grouping by category is left to
        // the caller.
        val _sql: String = "SELECT * FROM grocery_items"
        // createFlow reruns the query whenever grocery_items is reported changed, so every upsert,
        // delete, deleteChecked or markClean makes the flow emit again; false keeps the read
        // outside a transaction.
        return createFlow(__db, false, arrayOf("grocery_items")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // Ten column positions are resolved by name once per run; a missing column makes
                // getColumnIndexOrThrow throw instead of reading another column.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
                val _columnIndexOfChecked: Int = getColumnIndexOrThrow(_stmt, "checked")
                val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
                val _columnIndexOfFromRecipesJson: Int =
                    getColumnIndexOrThrow(_stmt, "fromRecipesJson")
                val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "groupId")
                val _columnIndexOfCreatedByUserId: Int =
                    getColumnIndexOrThrow(_stmt, "createdByUserId")
                val _columnIndexOfNeedsSync: Int = getColumnIndexOrThrow(_stmt, "needsSync")
                val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
                val _result: MutableList<GroceryItem> = mutableListOf()
                // Each step() advances one row until it returns false; a table with no rows gives
                // an empty list.
                while (_stmt.step()) {
                    val _item: GroceryItem
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpName: String
                    _tmpName = _stmt.getText(_columnIndexOfName)
                    val _tmpAmount: String
                    // amount is read with getText and no NULL check, like id and name.
                    _tmpAmount = _stmt.getText(_columnIndexOfAmount)
                    val _tmpChecked: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfChecked).toInt()
                    // Any nonzero value reads as true.
                    _tmpChecked = _tmp != 0
                    val _tmpCategory: String?
                    if (_stmt.isNull(_columnIndexOfCategory)) {
                        _tmpCategory = null
                    } else {
                        _tmpCategory = _stmt.getText(_columnIndexOfCategory)
                    }
                    val _tmpFromRecipesJson: String?
                    if (_stmt.isNull(_columnIndexOfFromRecipesJson)) {
                        _tmpFromRecipesJson = null
                    } else {
                        _tmpFromRecipesJson = _stmt.getText(_columnIndexOfFromRecipesJson)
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
                    // Same conversion as checked, kept in _tmp_1 so both temporaries can live in
                    // one scope.
                    val _tmpNeedsSync: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfNeedsSync).toInt()
                    _tmpNeedsSync = _tmp_1 != 0
                    val _tmpUpdatedAt: Long
                    _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                    // The arguments are positional: their order must match GroceryItem's
                    // constructor, and swapping two String fields would still compile.
                    _item =
                        GroceryItem(_tmpId,_tmpName,_tmpAmount,_tmpChecked,_tmpCategory,_tmpFromRecipesJson,_tmpGroupId,_tmpCreatedByUserId,_tmpNeedsSync,_tmpUpdatedAt)
                    _result.add(_item)
                }
                _result
            } finally {
                // finally closes the statement even if a lookup or a conversion throws part-way
                // through the loop.
                _stmt.close()
            }
        }
    }

    /**
     * Every item once, in no defined order.
     */
    public override suspend fun getAllList(): List<GroceryItem> {
        val _sql: String = "SELECT * FROM grocery_items"
        // A read-only connection without a transaction gives a one-shot snapshot of the table.
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // Same lookups and mapping as getAll; a new GroceryItem column has to be added
                // here, in getAll, in getDirty and in the insert adapter.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
                val _columnIndexOfChecked: Int = getColumnIndexOrThrow(_stmt, "checked")
                val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
                val _columnIndexOfFromRecipesJson: Int =
                    getColumnIndexOrThrow(_stmt, "fromRecipesJson")
                val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "groupId")
                val _columnIndexOfCreatedByUserId: Int =
                    getColumnIndexOrThrow(_stmt, "createdByUserId")
                val _columnIndexOfNeedsSync: Int = getColumnIndexOrThrow(_stmt, "needsSync")
                val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
                val _result: MutableList<GroceryItem> = mutableListOf()
                // The whole table is collected into memory before returning.
                while (_stmt.step()) {
                    val _item: GroceryItem
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpName: String
                    _tmpName = _stmt.getText(_columnIndexOfName)
                    val _tmpAmount: String
                    _tmpAmount = _stmt.getText(_columnIndexOfAmount)
                    val _tmpChecked: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfChecked).toInt()
                    _tmpChecked = _tmp != 0
                    val _tmpCategory: String?
                    if (_stmt.isNull(_columnIndexOfCategory)) {
                        _tmpCategory = null
                    } else {
                        _tmpCategory = _stmt.getText(_columnIndexOfCategory)
                    }
                    val _tmpFromRecipesJson: String?
                    if (_stmt.isNull(_columnIndexOfFromRecipesJson)) {
                        _tmpFromRecipesJson = null
                    } else {
                        _tmpFromRecipesJson = _stmt.getText(_columnIndexOfFromRecipesJson)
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
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfNeedsSync).toInt()
                    _tmpNeedsSync = _tmp_1 != 0
                    val _tmpUpdatedAt: Long
                    _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                    _item =
                        GroceryItem(_tmpId,_tmpName,_tmpAmount,_tmpChecked,_tmpCategory,_tmpFromRecipesJson,_tmpGroupId,_tmpCreatedByUserId,_tmpNeedsSync,_tmpUpdatedAt)
                    _result.add(_item)
                }
                // Returned from inside the block, so performSuspending hands this list back to the
                // caller.
                _result
            } finally {
                // The statement is closed on every path, including when step() throws.
                _stmt.close()
            }
        }
    }

    /**
     * Items flagged for sync.
     */
    public override suspend fun getDirty(): List<GroceryItem> {
        // Only rows stored with needsSync exactly 1 are selected, the value bind writes for true.
        val _sql: String = "SELECT * FROM grocery_items WHERE needsSync = 1"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
                val _columnIndexOfChecked: Int = getColumnIndexOrThrow(_stmt, "checked")
                val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
                val _columnIndexOfFromRecipesJson: Int =
                    getColumnIndexOrThrow(_stmt, "fromRecipesJson")
                val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "groupId")
                val _columnIndexOfCreatedByUserId: Int =
                    getColumnIndexOrThrow(_stmt, "createdByUserId")
                val _columnIndexOfNeedsSync: Int = getColumnIndexOrThrow(_stmt, "needsSync")
                val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
                val _result: MutableList<GroceryItem> = mutableListOf()
                // Every returned item reads needsSync as true, since the WHERE clause admits only
                // 1.
                while (_stmt.step()) {
                    val _item: GroceryItem
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpName: String
                    _tmpName = _stmt.getText(_columnIndexOfName)
                    val _tmpAmount: String
                    _tmpAmount = _stmt.getText(_columnIndexOfAmount)
                    val _tmpChecked: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfChecked).toInt()
                    _tmpChecked = _tmp != 0
                    val _tmpCategory: String?
                    if (_stmt.isNull(_columnIndexOfCategory)) {
                        _tmpCategory = null
                    } else {
                        _tmpCategory = _stmt.getText(_columnIndexOfCategory)
                    }
                    val _tmpFromRecipesJson: String?
                    if (_stmt.isNull(_columnIndexOfFromRecipesJson)) {
                        _tmpFromRecipesJson = null
                    } else {
                        _tmpFromRecipesJson = _stmt.getText(_columnIndexOfFromRecipesJson)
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
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfNeedsSync).toInt()
                    _tmpNeedsSync = _tmp_1 != 0
                    val _tmpUpdatedAt: Long
                    _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                    // The argument order is the same as in getAll and getAllList, which keeps the
                    // three readers in step.
                    _item =
                        GroceryItem(_tmpId,_tmpName,_tmpAmount,_tmpChecked,_tmpCategory,_tmpFromRecipesJson,_tmpGroupId,_tmpCreatedByUserId,_tmpNeedsSync,_tmpUpdatedAt)
                    _result.add(_item)
                }
                // An empty list means no local change is waiting.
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
        // Built on each call because the placeholder count follows the list: two ids give "...
        // WHERE id IN (?,?)".
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("UPDATE grocery_items SET needsSync = 0 WHERE id IN (")
        val _inputSize: Int = ids.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        // The UPDATE runs as a write in a transaction (false, true), the same way the upserts do.
        performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            // Starts at 1 because SQLite parameters are numbered from 1, not 0.
            var _argIndex: Int = 1
            try {
                // Binds each id to the next placeholder in list order, so the count matches the
                // placeholders appended above.
                for (_item: String in ids) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                // One step() executes the UPDATE for all bound ids.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Uses the same per-call IN list as markClean, one ? per id; ids without a row are ignored by
     * the DELETE.
     */
    public override suspend fun deleteByIds(ids: List<String>) {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("DELETE FROM grocery_items WHERE id IN (")
        val _inputSize: Int = ids.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        // Writable and transacted; the deletion is committed only if step() completes without
        // throwing.
        performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            var _argIndex: Int = 1
            try {
                // Ids are bound as text parameters, so quotes inside them cannot change the SQL.
                for (_item: String in ids) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                // step() executes the DELETE for all the bound ids together.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Clears the table with one statement, dirty rows included.
     */
    public override suspend fun deleteAll() {
        val _sql: String = "DELETE FROM grocery_items"
        performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // The statement returns no rows, so a single step() completes it.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deletes every checked item.
     */
    public override suspend fun deleteChecked() {
        // Matches exactly 1, the value bind writes for a checked item; rows holding 0 stay.
        val _sql: String = "DELETE FROM grocery_items WHERE checked = 1"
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
