/*
 * Implements CookbookDao with Room's connection and statement API over the cookbooks table. Every
 * method hands a block to performSuspending or createFlow, which supply a connection. The block
 * prepares its SQL, binds arguments by 1-based index, steps through the rows and closes the
 * statement in a finally. Both upserts share one insert adapter, whose column order must match its
 * bind indices. Every read maps columns to Cookbook through the same name lookups and null checks,
 * and needsSync is stored as 1 or 0, the value getDirty filters on and markClean resets.
 */
package com.example.pullit.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.pullit.data.model.Cookbook
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Silences warnings about the declare-then-assign locals and underscore names used throughout the
 * class.
 */
@Suppress(
    "UNCHECKED_CAST",
    "LocalVariableName",
    "REDUNDANT_NULLABLE",
    "REDUNDANT_PROJECTION",
    "SelfAssignment",
)
/**
 * Room DAO over the `cookbooks` table, written in the form of Room's generated code (no annotation
 * processor runs in this build). Writes run in a transaction on a writable connection, reads on a
 * read-only one, and rows map to Cookbook by column name.
 */
public class CookbookDao_Impl(
    private val __db: RoomDatabase,
) : CookbookDao {
    /**
     * Writes a full Cookbook row; REPLACE overwrites every column of a row with the same id.
     */
    private val __insertAdapterOfCookbook: EntityInsertAdapter<Cookbook> = object :
        EntityInsertAdapter<Cookbook>() {
        // The column list fixes the placeholder numbers: id is ?1 and updatedAt is ?8, and bind
        // must use the same numbering.
        protected override fun createQuery(): String =
            "INSERT OR REPLACE INTO `cookbooks` (`id`,`title`,`recipeIdsJson`,`tagsJson`,`ownerUserId`,`sortOrder`,`needsSync`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?)"

        // Binds one Cookbook's fields to placeholders 1 to 8 before the adapter executes the
        // insert.
        protected override fun bind(statement: SQLiteStatement, entity: Cookbook) {
            statement.bindText(1, entity.id)
            statement.bindText(2, entity.title)
            // A nullable column gets an explicit NULL when it is absent; the reads turn NULL back
            // into null with isNull.
            val _tmpRecipeIdsJson: String? = entity.recipeIdsJson
            if (_tmpRecipeIdsJson == null) {
                statement.bindNull(3)
            } else {
                statement.bindText(3, _tmpRecipeIdsJson)
            }
            val _tmpTagsJson: String? = entity.tagsJson
            if (_tmpTagsJson == null) {
                statement.bindNull(4)
            } else {
                statement.bindText(4, _tmpTagsJson)
            }
            val _tmpOwnerUserId: String? = entity.ownerUserId
            if (_tmpOwnerUserId == null) {
                statement.bindNull(5)
            } else {
                statement.bindText(5, _tmpOwnerUserId)
            }
            // SQLite integers are 64-bit, so the Int is widened here and narrowed again with
            // toInt() on read.
            statement.bindLong(6, entity.sortOrder.toLong())
            // Booleans are stored as 1 or 0; getDirty's WHERE needsSync = 1 depends on true being
            // written as exactly 1.
            val _tmp: Int = if (entity.needsSync) 1 else 0
            statement.bindLong(7, _tmp.toLong())
            // Written as a Long unchanged, and every read returns it as stored.
            statement.bindLong(8, entity.updatedAt)
        }
    }

    /**
     * performSuspending(__db, false, true) asks for a writable connection inside a transaction, so
     * the row is committed only when the block returns without throwing.
     */
    public override suspend fun upsert(cookbook: Cookbook): Unit = performSuspending(__db, false, true)
        { _connection ->
        __insertAdapterOfCookbook.insert(_connection, cookbook)
    }

    /**
     * The whole list is written in one transaction: if any row fails, none of the list is kept,
     * and an empty list writes nothing.
     */
    public override suspend fun upsertAll(cookbooks: List<Cookbook>): Unit =
        performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfCookbook.insert(_connection, cookbooks)
    }

    /**
     * Observable list of all cookbooks by sortOrder, re-emitted after each write to `cookbooks`.
     */
    public override fun getAll(): Flow<List<Cookbook>> {
        // Ties in sortOrder come back in whatever order SQLite chooses.
        val _sql: String = "SELECT * FROM cookbooks ORDER BY sortOrder ASC"
        // createFlow reruns this block each time the cookbooks table is reported changed, so every
        // upsert, delete or markClean makes the flow emit a fresh list; false keeps the read
        // outside a transaction.
        return createFlow(__db, false, arrayOf("cookbooks")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // Column positions are looked up by name once, before the loop;
                // getColumnIndexOrThrow fails if the table lacks a column instead of reading the
                // wrong one.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfRecipeIdsJson: Int = getColumnIndexOrThrow(_stmt, "recipeIdsJson")
                val _columnIndexOfTagsJson: Int = getColumnIndexOrThrow(_stmt, "tagsJson")
                val _columnIndexOfOwnerUserId: Int = getColumnIndexOrThrow(_stmt, "ownerUserId")
                val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
                val _columnIndexOfNeedsSync: Int = getColumnIndexOrThrow(_stmt, "needsSync")
                val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
                // An empty table yields an empty list, never null.
                val _result: MutableList<Cookbook> = mutableListOf()
                // step() moves to the next row and returns false after the last, which ends the
                // loop.
                while (_stmt.step()) {
                    val _item: Cookbook
                    val _tmpId: String
                    // id and title are read without a NULL check because Cookbook takes them as
                    // non-null String.
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpTitle: String
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    val _tmpRecipeIdsJson: String?
                    if (_stmt.isNull(_columnIndexOfRecipeIdsJson)) {
                        _tmpRecipeIdsJson = null
                    } else {
                        _tmpRecipeIdsJson = _stmt.getText(_columnIndexOfRecipeIdsJson)
                    }
                    val _tmpTagsJson: String?
                    if (_stmt.isNull(_columnIndexOfTagsJson)) {
                        _tmpTagsJson = null
                    } else {
                        _tmpTagsJson = _stmt.getText(_columnIndexOfTagsJson)
                    }
                    val _tmpOwnerUserId: String?
                    if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
                        _tmpOwnerUserId = null
                    } else {
                        _tmpOwnerUserId = _stmt.getText(_columnIndexOfOwnerUserId)
                    }
                    val _tmpSortOrder: Int
                    // Narrowed back to Int, matching the Int that bind widened to Long.
                    _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
                    val _tmpNeedsSync: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfNeedsSync).toInt()
                    // Any nonzero stored value reads as true, so 1 becomes true and 0 becomes
                    // false.
                    _tmpNeedsSync = _tmp != 0
                    val _tmpUpdatedAt: Long
                    _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                    // The arguments are positional, so their order has to follow Cookbook's
                    // constructor parameters; a swapped pair of String columns would still
                    // compile.
                    _item =
                        Cookbook(_tmpId,_tmpTitle,_tmpRecipeIdsJson,_tmpTagsJson,_tmpOwnerUserId,_tmpSortOrder,_tmpNeedsSync,_tmpUpdatedAt)
                    _result.add(_item)
                }
                _result
            } finally {
                // Closing in finally releases the statement even when a column lookup or a row
                // mapping throws.
                _stmt.close()
            }
        }
    }

    /**
     * Every cookbook once, in no defined order.
     */
    public override suspend fun getAllList(): List<Cookbook> {
        val _sql: String = "SELECT * FROM cookbooks"
        // performSuspending(__db, true, false) gives a read-only connection and no transaction,
        // enough for a single SELECT.
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // These are the same lookups and mapping as in getAll; a new Cookbook column must
                // be added to every read method here as well as to the insert adapter.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfRecipeIdsJson: Int = getColumnIndexOrThrow(_stmt, "recipeIdsJson")
                val _columnIndexOfTagsJson: Int = getColumnIndexOrThrow(_stmt, "tagsJson")
                val _columnIndexOfOwnerUserId: Int = getColumnIndexOrThrow(_stmt, "ownerUserId")
                val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
                val _columnIndexOfNeedsSync: Int = getColumnIndexOrThrow(_stmt, "needsSync")
                val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
                val _result: MutableList<Cookbook> = mutableListOf()
                // Every row is collected into the list before returning, so the whole table is
                // held in memory at once.
                while (_stmt.step()) {
                    val _item: Cookbook
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpTitle: String
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    val _tmpRecipeIdsJson: String?
                    if (_stmt.isNull(_columnIndexOfRecipeIdsJson)) {
                        _tmpRecipeIdsJson = null
                    } else {
                        _tmpRecipeIdsJson = _stmt.getText(_columnIndexOfRecipeIdsJson)
                    }
                    val _tmpTagsJson: String?
                    if (_stmt.isNull(_columnIndexOfTagsJson)) {
                        _tmpTagsJson = null
                    } else {
                        _tmpTagsJson = _stmt.getText(_columnIndexOfTagsJson)
                    }
                    val _tmpOwnerUserId: String?
                    if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
                        _tmpOwnerUserId = null
                    } else {
                        _tmpOwnerUserId = _stmt.getText(_columnIndexOfOwnerUserId)
                    }
                    val _tmpSortOrder: Int
                    _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
                    val _tmpNeedsSync: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfNeedsSync).toInt()
                    _tmpNeedsSync = _tmp != 0
                    val _tmpUpdatedAt: Long
                    _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                    _item =
                        Cookbook(_tmpId,_tmpTitle,_tmpRecipeIdsJson,_tmpTagsJson,_tmpOwnerUserId,_tmpSortOrder,_tmpNeedsSync,_tmpUpdatedAt)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * The cookbook with this id, or null.
     */
    public override suspend fun getById(id: String): Cookbook? {
        val _sql: String = "SELECT * FROM cookbooks WHERE id = ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            // Placeholders count from 1, so the id binds to the single ? in the WHERE clause.
            var _argIndex: Int = 1
            try {
                _stmt.bindText(_argIndex, id)
                // The lookups read column names from the prepared statement, not from a row, so
                // they work even when no row matches.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfRecipeIdsJson: Int = getColumnIndexOrThrow(_stmt, "recipeIdsJson")
                val _columnIndexOfTagsJson: Int = getColumnIndexOrThrow(_stmt, "tagsJson")
                val _columnIndexOfOwnerUserId: Int = getColumnIndexOrThrow(_stmt, "ownerUserId")
                val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
                val _columnIndexOfNeedsSync: Int = getColumnIndexOrThrow(_stmt, "needsSync")
                val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
                // Only the first matching row is read; when step() finds no row, the result stays
                // null.
                val _result: Cookbook?
                if (_stmt.step()) {
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpTitle: String
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    val _tmpRecipeIdsJson: String?
                    if (_stmt.isNull(_columnIndexOfRecipeIdsJson)) {
                        _tmpRecipeIdsJson = null
                    } else {
                        _tmpRecipeIdsJson = _stmt.getText(_columnIndexOfRecipeIdsJson)
                    }
                    val _tmpTagsJson: String?
                    if (_stmt.isNull(_columnIndexOfTagsJson)) {
                        _tmpTagsJson = null
                    } else {
                        _tmpTagsJson = _stmt.getText(_columnIndexOfTagsJson)
                    }
                    val _tmpOwnerUserId: String?
                    if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
                        _tmpOwnerUserId = null
                    } else {
                        _tmpOwnerUserId = _stmt.getText(_columnIndexOfOwnerUserId)
                    }
                    val _tmpSortOrder: Int
                    _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
                    val _tmpNeedsSync: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfNeedsSync).toInt()
                    _tmpNeedsSync = _tmp != 0
                    val _tmpUpdatedAt: Long
                    _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                    _result =
                        Cookbook(_tmpId,_tmpTitle,_tmpRecipeIdsJson,_tmpTagsJson,_tmpOwnerUserId,_tmpSortOrder,_tmpNeedsSync,_tmpUpdatedAt)
                } else {
                    // An id with no row gives null, not an exception.
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Cookbooks flagged for sync.
     */
    public override suspend fun getDirty(): List<Cookbook> {
        // Matches only the exact stored value 1, which bind writes for a true needsSync.
        val _sql: String = "SELECT * FROM cookbooks WHERE needsSync = 1"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfRecipeIdsJson: Int = getColumnIndexOrThrow(_stmt, "recipeIdsJson")
                val _columnIndexOfTagsJson: Int = getColumnIndexOrThrow(_stmt, "tagsJson")
                val _columnIndexOfOwnerUserId: Int = getColumnIndexOrThrow(_stmt, "ownerUserId")
                val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
                val _columnIndexOfNeedsSync: Int = getColumnIndexOrThrow(_stmt, "needsSync")
                val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
                val _result: MutableList<Cookbook> = mutableListOf()
                // Each returned row reads needsSync as true, since only rows holding 1 pass the
                // WHERE clause.
                while (_stmt.step()) {
                    val _item: Cookbook
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpTitle: String
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    val _tmpRecipeIdsJson: String?
                    if (_stmt.isNull(_columnIndexOfRecipeIdsJson)) {
                        _tmpRecipeIdsJson = null
                    } else {
                        _tmpRecipeIdsJson = _stmt.getText(_columnIndexOfRecipeIdsJson)
                    }
                    val _tmpTagsJson: String?
                    if (_stmt.isNull(_columnIndexOfTagsJson)) {
                        _tmpTagsJson = null
                    } else {
                        _tmpTagsJson = _stmt.getText(_columnIndexOfTagsJson)
                    }
                    val _tmpOwnerUserId: String?
                    if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
                        _tmpOwnerUserId = null
                    } else {
                        _tmpOwnerUserId = _stmt.getText(_columnIndexOfOwnerUserId)
                    }
                    val _tmpSortOrder: Int
                    _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
                    val _tmpNeedsSync: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfNeedsSync).toInt()
                    _tmpNeedsSync = _tmp != 0
                    val _tmpUpdatedAt: Long
                    _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                    _item =
                        Cookbook(_tmpId,_tmpTitle,_tmpRecipeIdsJson,_tmpTagsJson,_tmpOwnerUserId,_tmpSortOrder,_tmpNeedsSync,_tmpUpdatedAt)
                    _result.add(_item)
                }
                // An empty list means no cookbook is flagged.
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
        // The SQL is built on each call because the number of placeholders follows the list: three
        // ids give "... WHERE id IN (?,?,?)".
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("UPDATE cookbooks SET needsSync = 0 WHERE id IN (")
        val _inputSize: Int = ids.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            var _argIndex: Int = 1
            try {
                // Ids bind in list order to placeholders 1, 2, 3 and so on, matching the count
                // appended above; a repeated id binds twice and matches the same row.
                for (_item: String in ids) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                // A single step() executes the UPDATE; it returns no rows, so its result is not
                // needed.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun deleteById(id: String) {
        // An id with no row deletes nothing and raises no error.
        val _sql: String = "DELETE FROM cookbooks WHERE id = ?"
        performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            var _argIndex: Int = 1
            try {
                // Binding the id as a parameter keeps any quote characters in it from altering the
                // SQL.
                _stmt.bindText(_argIndex, id)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Builds its IN list the same way as markClean, one ? per id, so the SQL text changes with the
     * list size.
     */
    public override suspend fun deleteByIds(ids: List<String>) {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("DELETE FROM cookbooks WHERE id IN (")
        val _inputSize: Int = ids.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            var _argIndex: Int = 1
            try {
                // Ids bind in the same order as the placeholders; ids that match no row are simply
                // passed over by the DELETE.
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
     * Lists no type converters, because every column maps to a String, a Long, an Int or a
     * Boolean stored as an integer.
     */
    public companion object {
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
