/*
 * Maps CookingLog objects to and from rows of the cooking_logs SQLite table through Room's
 * connection helpers. Writes go through two adapters built once in init, an INSERT OR REPLACE that
 * binds all thirteen columns and a DELETE keyed on id, and through id-list UPDATE and DELETE
 * statements; performSuspending runs each of them inside a write transaction. Reads prepare a
 * SELECT *, resolve each column index by name, then step through the rows and rebuild each
 * CookingLog field by field, turning SQL NULL into Kotlin null and the integer needsSync back into
 * a Boolean. getForRecipe wraps that read in a Flow that re-runs whenever the cooking_logs table
 * changes, while the other reads return one snapshot list. Every statement prepared here is closed
 * in a finally block.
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
import com.example.pullit.data.model.CookingLog
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LOCAL_VARIABLE_EARLY_DECLARATION", "REDUNDANT_PROJECTION",
    "UNREACHABLE_CODE", "UNUSED_VARIABLE", "DEPRECATION")
/**
 * Each method borrows a connection from db only for the length of one call, so no connection or
 * statement is held between calls.
 */
public class CookingLogDao_Impl(
  private val db: RoomDatabase,
) : CookingLogDao {
  /**
   * Both adapters are built once in init and reused on every call. Placeholders are matched by
   * position, not by name, so the column list in createQuery and the indexes in bind must be
   * changed together.
   */
  private val insertAdapterOfCookingLog: EntityInsertAdapter<CookingLog>

  private val deleteAdapterOfCookingLog: EntityDeleteOrUpdateAdapter<CookingLog>
  init {
    this.insertAdapterOfCookingLog = object : EntityInsertAdapter<CookingLog>() {
      // OR REPLACE makes an insert whose key clashes with an existing row delete that row and
      // write the new one, which lets upsert both create and overwrite; every column of the
      // replaced row comes from the new entity, with nothing merged from the old one.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `cooking_logs` (`id`,`userId`,`recipeId`,`note`,`nextReminder`,`ratingRaw`,`actualMinutes`,`actualServings`,`cookedAt`,`photoPathsJson`,`localPhotosJson`,`needsSync`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Positions 1 to 13 follow the column order in the INSERT text; for example, note goes to 4
      // and needsSync to 12. Nullable fields get bindNull so the column stores SQL NULL and reads
      // back as null.
      protected override fun bind(statement: SQLiteStatement, entity: CookingLog) {
        // id and recipeId are non-null in CookingLog, so they are bound without a null check.
        statement.bindText(1, entity.id)
        val _tmpUserId: String? = entity.userId
        if (_tmpUserId == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpUserId)
        }
        statement.bindText(3, entity.recipeId)
        val _tmpNote: String? = entity.note
        if (_tmpNote == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpNote)
        }
        val _tmpNextReminder: String? = entity.nextReminder
        if (_tmpNextReminder == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpNextReminder)
        }
        val _tmpRatingRaw: String? = entity.ratingRaw
        if (_tmpRatingRaw == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpRatingRaw)
        }
        // Int fields are widened to Long because SQLite binds integers as 64-bit values; the
        // readers narrow them back with toInt.
        val _tmpActualMinutes: Int? = entity.actualMinutes
        if (_tmpActualMinutes == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpActualMinutes.toLong())
        }
        val _tmpActualServings: Int? = entity.actualServings
        if (_tmpActualServings == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpActualServings.toLong())
        }
        // cookedAt and updatedAt are non-null Longs stored as they are; cookedAt is also the sort
        // key of both per-recipe queries.
        statement.bindLong(9, entity.cookedAt)
        // The two JSON fields are stored as plain text; nothing in this class parses them.
        val _tmpPhotoPathsJson: String? = entity.photoPathsJson
        if (_tmpPhotoPathsJson == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpPhotoPathsJson)
        }
        val _tmpLocalPhotosJson: String? = entity.localPhotosJson
        if (_tmpLocalPhotosJson == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpLocalPhotosJson)
        }
        // SQLite has no Boolean type, so needsSync is written as 1 or 0; getDirty's needsSync = 1
        // filter depends on true being stored as exactly 1.
        val _tmp: Int = if (entity.needsSync) 1 else 0
        statement.bindLong(12, _tmp.toLong())
        statement.bindLong(13, entity.updatedAt)
      }
    }
    this.deleteAdapterOfCookingLog = object : EntityDeleteOrUpdateAdapter<CookingLog>() {
      // Matches on id only; if no row has that id the statement changes nothing and raises no
      // error.
      protected override fun createQuery(): String = "DELETE FROM `cooking_logs` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CookingLog) {
        statement.bindText(1, entity.id)
      }
    }
  }

  /**
   * The false, true arguments ask for a writable connection inside a transaction, so a failed
   * insert leaves the table as it was.
   */
  public override suspend fun upsert(log: CookingLog): Unit = performSuspending(db, false, true)
      { _connection ->
    insertAdapterOfCookingLog.insert(_connection, log)
  }

  /**
   * All logs are inserted inside one transaction, so if one insert throws, none of the list is
   * committed; an empty list writes nothing. When two logs in the list share an id, the later one
   * wins, because its insert replaces the earlier row.
   */
  public override suspend fun upsertAll(logs: List<CookingLog>): Unit = performSuspending(db,
      false, true) { _connection ->
    insertAdapterOfCookingLog.insert(_connection, logs)
  }

  /**
   * Removes the row whose id equals log.id; the other fields of log play no part.
   */
  public override suspend fun delete(log: CookingLog): Unit = performSuspending(db, false, true) {
      _connection ->
    deleteAdapterOfCookingLog.handle(_connection, log)
  }

  /**
   * The Flow runs the query on first collection and again each time cooking_logs is written
   * through this database. Invalidation is per table, so a write to any recipe's logs re-runs the
   * query for this recipe too. The false argument means the read is not wrapped in a transaction.
   */
  public override fun getForRecipe(recipeId: String): Flow<List<CookingLog>> {
    val _sql: String = "SELECT * FROM cooking_logs WHERE recipeId = ? ORDER BY cookedAt DESC"
    return createFlow(db, false, arrayOf("cooking_logs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // SQLite placeholder indexes start at 1, so the single recipeId argument is bound at 1.
        _stmt.bindText(_argIndex, recipeId)
        // Indexes are resolved by name once per query rather than once per row;
        // getColumnIndexOrThrow throws if a named column is absent from the result, so a renamed
        // column fails here before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfRecipeId: Int = getColumnIndexOrThrow(_stmt, "recipeId")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfNextReminder: Int = getColumnIndexOrThrow(_stmt, "nextReminder")
        val _columnIndexOfRatingRaw: Int = getColumnIndexOrThrow(_stmt, "ratingRaw")
        val _columnIndexOfActualMinutes: Int = getColumnIndexOrThrow(_stmt, "actualMinutes")
        val _columnIndexOfActualServings: Int = getColumnIndexOrThrow(_stmt, "actualServings")
        val _columnIndexOfCookedAt: Int = getColumnIndexOrThrow(_stmt, "cookedAt")
        val _columnIndexOfPhotoPathsJson: Int = getColumnIndexOrThrow(_stmt, "photoPathsJson")
        val _columnIndexOfLocalPhotosJson: Int = getColumnIndexOrThrow(_stmt, "localPhotosJson")
        val _columnIndexOfNeedsSync: Int = getColumnIndexOrThrow(_stmt, "needsSync")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<CookingLog> = mutableListOf()
        // step returns true while a row is available and false after the last; with no matching
        // rows the loop never runs and an empty list is emitted.
        while (_stmt.step()) {
          val _item: CookingLog
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          // Nullable columns go through isNull first, so a stored NULL comes back as null,
          // matching the bindNull on the insert side.
          val _tmpUserId: String?
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          }
          val _tmpRecipeId: String
          _tmpRecipeId = _stmt.getText(_columnIndexOfRecipeId)
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpNextReminder: String?
          if (_stmt.isNull(_columnIndexOfNextReminder)) {
            _tmpNextReminder = null
          } else {
            _tmpNextReminder = _stmt.getText(_columnIndexOfNextReminder)
          }
          val _tmpRatingRaw: String?
          if (_stmt.isNull(_columnIndexOfRatingRaw)) {
            _tmpRatingRaw = null
          } else {
            _tmpRatingRaw = _stmt.getText(_columnIndexOfRatingRaw)
          }
          val _tmpActualMinutes: Int?
          if (_stmt.isNull(_columnIndexOfActualMinutes)) {
            _tmpActualMinutes = null
          } else {
            // toInt keeps the low 32 bits of the stored Long; values written by the insert adapter
            // came from an Int, so they come back unchanged.
            _tmpActualMinutes = _stmt.getLong(_columnIndexOfActualMinutes).toInt()
          }
          val _tmpActualServings: Int?
          if (_stmt.isNull(_columnIndexOfActualServings)) {
            _tmpActualServings = null
          } else {
            _tmpActualServings = _stmt.getLong(_columnIndexOfActualServings).toInt()
          }
          val _tmpCookedAt: Long
          _tmpCookedAt = _stmt.getLong(_columnIndexOfCookedAt)
          val _tmpPhotoPathsJson: String?
          if (_stmt.isNull(_columnIndexOfPhotoPathsJson)) {
            _tmpPhotoPathsJson = null
          } else {
            _tmpPhotoPathsJson = _stmt.getText(_columnIndexOfPhotoPathsJson)
          }
          val _tmpLocalPhotosJson: String?
          if (_stmt.isNull(_columnIndexOfLocalPhotosJson)) {
            _tmpLocalPhotosJson = null
          } else {
            _tmpLocalPhotosJson = _stmt.getText(_columnIndexOfLocalPhotosJson)
          }
          val _tmpNeedsSync: Boolean
          val _tmp: Int
          // Any nonzero stored value reads as true, so 1 and 2 both give needsSync = true, while
          // getDirty's filter matches only 1.
          _tmp = _stmt.getLong(_columnIndexOfNeedsSync).toInt()
          _tmpNeedsSync = _tmp != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          // Constructor arguments are positional, so their order must match CookingLog's primary
          // constructor, with id first and updatedAt last.
          _item =
              CookingLog(_tmpId,_tmpUserId,_tmpRecipeId,_tmpNote,_tmpNextReminder,_tmpRatingRaw,_tmpActualMinutes,_tmpActualServings,_tmpCookedAt,_tmpPhotoPathsJson,_tmpLocalPhotosJson,_tmpNeedsSync,_tmpUpdatedAt)
          _result.add(_item)
        }
        // The list is the value of the lambda and becomes the Flow's next emission.
        _result
      } finally {
        // Closing in finally frees the statement even when binding, a column lookup or row mapping
        // throws.
        _stmt.close()
      }
    }
  }

  /**
   * Same query and row mapping as getForRecipe, but run once: true, false asks for a read-only
   * connection with no transaction, and the call suspends until the list is built. Rows come back
   * with the newest cookedAt first; rows with equal cookedAt come back in no defined order.
   */
  public override suspend fun getForRecipeList(recipeId: String): List<CookingLog> {
    val _sql: String = "SELECT * FROM cooking_logs WHERE recipeId = ? ORDER BY cookedAt DESC"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, recipeId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfRecipeId: Int = getColumnIndexOrThrow(_stmt, "recipeId")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfNextReminder: Int = getColumnIndexOrThrow(_stmt, "nextReminder")
        val _columnIndexOfRatingRaw: Int = getColumnIndexOrThrow(_stmt, "ratingRaw")
        val _columnIndexOfActualMinutes: Int = getColumnIndexOrThrow(_stmt, "actualMinutes")
        val _columnIndexOfActualServings: Int = getColumnIndexOrThrow(_stmt, "actualServings")
        val _columnIndexOfCookedAt: Int = getColumnIndexOrThrow(_stmt, "cookedAt")
        val _columnIndexOfPhotoPathsJson: Int = getColumnIndexOrThrow(_stmt, "photoPathsJson")
        val _columnIndexOfLocalPhotosJson: Int = getColumnIndexOrThrow(_stmt, "localPhotosJson")
        val _columnIndexOfNeedsSync: Int = getColumnIndexOrThrow(_stmt, "needsSync")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<CookingLog> = mutableListOf()
        while (_stmt.step()) {
          val _item: CookingLog
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpUserId: String?
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          }
          val _tmpRecipeId: String
          _tmpRecipeId = _stmt.getText(_columnIndexOfRecipeId)
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpNextReminder: String?
          if (_stmt.isNull(_columnIndexOfNextReminder)) {
            _tmpNextReminder = null
          } else {
            _tmpNextReminder = _stmt.getText(_columnIndexOfNextReminder)
          }
          val _tmpRatingRaw: String?
          if (_stmt.isNull(_columnIndexOfRatingRaw)) {
            _tmpRatingRaw = null
          } else {
            _tmpRatingRaw = _stmt.getText(_columnIndexOfRatingRaw)
          }
          val _tmpActualMinutes: Int?
          if (_stmt.isNull(_columnIndexOfActualMinutes)) {
            _tmpActualMinutes = null
          } else {
            _tmpActualMinutes = _stmt.getLong(_columnIndexOfActualMinutes).toInt()
          }
          val _tmpActualServings: Int?
          if (_stmt.isNull(_columnIndexOfActualServings)) {
            _tmpActualServings = null
          } else {
            _tmpActualServings = _stmt.getLong(_columnIndexOfActualServings).toInt()
          }
          val _tmpCookedAt: Long
          _tmpCookedAt = _stmt.getLong(_columnIndexOfCookedAt)
          val _tmpPhotoPathsJson: String?
          if (_stmt.isNull(_columnIndexOfPhotoPathsJson)) {
            _tmpPhotoPathsJson = null
          } else {
            _tmpPhotoPathsJson = _stmt.getText(_columnIndexOfPhotoPathsJson)
          }
          val _tmpLocalPhotosJson: String?
          if (_stmt.isNull(_columnIndexOfLocalPhotosJson)) {
            _tmpLocalPhotosJson = null
          } else {
            _tmpLocalPhotosJson = _stmt.getText(_columnIndexOfLocalPhotosJson)
          }
          val _tmpNeedsSync: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfNeedsSync).toInt()
          _tmpNeedsSync = _tmp != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item =
              CookingLog(_tmpId,_tmpUserId,_tmpRecipeId,_tmpNote,_tmpNextReminder,_tmpRatingRaw,_tmpActualMinutes,_tmpActualServings,_tmpCookedAt,_tmpPhotoPathsJson,_tmpLocalPhotosJson,_tmpNeedsSync,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAllList(): List<CookingLog> {
    // With no WHERE or ORDER BY, every row is returned in whatever order SQLite scans the table,
    // so callers must sort if order matters.
    val _sql: String = "SELECT * FROM cooking_logs"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfRecipeId: Int = getColumnIndexOrThrow(_stmt, "recipeId")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfNextReminder: Int = getColumnIndexOrThrow(_stmt, "nextReminder")
        val _columnIndexOfRatingRaw: Int = getColumnIndexOrThrow(_stmt, "ratingRaw")
        val _columnIndexOfActualMinutes: Int = getColumnIndexOrThrow(_stmt, "actualMinutes")
        val _columnIndexOfActualServings: Int = getColumnIndexOrThrow(_stmt, "actualServings")
        val _columnIndexOfCookedAt: Int = getColumnIndexOrThrow(_stmt, "cookedAt")
        val _columnIndexOfPhotoPathsJson: Int = getColumnIndexOrThrow(_stmt, "photoPathsJson")
        val _columnIndexOfLocalPhotosJson: Int = getColumnIndexOrThrow(_stmt, "localPhotosJson")
        val _columnIndexOfNeedsSync: Int = getColumnIndexOrThrow(_stmt, "needsSync")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<CookingLog> = mutableListOf()
        while (_stmt.step()) {
          val _item: CookingLog
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpUserId: String?
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          }
          val _tmpRecipeId: String
          _tmpRecipeId = _stmt.getText(_columnIndexOfRecipeId)
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpNextReminder: String?
          if (_stmt.isNull(_columnIndexOfNextReminder)) {
            _tmpNextReminder = null
          } else {
            _tmpNextReminder = _stmt.getText(_columnIndexOfNextReminder)
          }
          val _tmpRatingRaw: String?
          if (_stmt.isNull(_columnIndexOfRatingRaw)) {
            _tmpRatingRaw = null
          } else {
            _tmpRatingRaw = _stmt.getText(_columnIndexOfRatingRaw)
          }
          val _tmpActualMinutes: Int?
          if (_stmt.isNull(_columnIndexOfActualMinutes)) {
            _tmpActualMinutes = null
          } else {
            _tmpActualMinutes = _stmt.getLong(_columnIndexOfActualMinutes).toInt()
          }
          val _tmpActualServings: Int?
          if (_stmt.isNull(_columnIndexOfActualServings)) {
            _tmpActualServings = null
          } else {
            _tmpActualServings = _stmt.getLong(_columnIndexOfActualServings).toInt()
          }
          val _tmpCookedAt: Long
          _tmpCookedAt = _stmt.getLong(_columnIndexOfCookedAt)
          val _tmpPhotoPathsJson: String?
          if (_stmt.isNull(_columnIndexOfPhotoPathsJson)) {
            _tmpPhotoPathsJson = null
          } else {
            _tmpPhotoPathsJson = _stmt.getText(_columnIndexOfPhotoPathsJson)
          }
          val _tmpLocalPhotosJson: String?
          if (_stmt.isNull(_columnIndexOfLocalPhotosJson)) {
            _tmpLocalPhotosJson = null
          } else {
            _tmpLocalPhotosJson = _stmt.getText(_columnIndexOfLocalPhotosJson)
          }
          val _tmpNeedsSync: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfNeedsSync).toInt()
          _tmpNeedsSync = _tmp != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item =
              CookingLog(_tmpId,_tmpUserId,_tmpRecipeId,_tmpNote,_tmpNextReminder,_tmpRatingRaw,_tmpActualMinutes,_tmpActualServings,_tmpCookedAt,_tmpPhotoPathsJson,_tmpLocalPhotosJson,_tmpNeedsSync,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getDirty(): List<CookingLog> {
    // Selects rows still flagged for sync; since the insert side only stores 0 or 1, = 1 picks out
    // exactly the logs saved with needsSync true.
    val _sql: String = "SELECT * FROM cooking_logs WHERE needsSync = 1"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfRecipeId: Int = getColumnIndexOrThrow(_stmt, "recipeId")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfNextReminder: Int = getColumnIndexOrThrow(_stmt, "nextReminder")
        val _columnIndexOfRatingRaw: Int = getColumnIndexOrThrow(_stmt, "ratingRaw")
        val _columnIndexOfActualMinutes: Int = getColumnIndexOrThrow(_stmt, "actualMinutes")
        val _columnIndexOfActualServings: Int = getColumnIndexOrThrow(_stmt, "actualServings")
        val _columnIndexOfCookedAt: Int = getColumnIndexOrThrow(_stmt, "cookedAt")
        val _columnIndexOfPhotoPathsJson: Int = getColumnIndexOrThrow(_stmt, "photoPathsJson")
        val _columnIndexOfLocalPhotosJson: Int = getColumnIndexOrThrow(_stmt, "localPhotosJson")
        val _columnIndexOfNeedsSync: Int = getColumnIndexOrThrow(_stmt, "needsSync")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<CookingLog> = mutableListOf()
        while (_stmt.step()) {
          val _item: CookingLog
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpUserId: String?
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          }
          val _tmpRecipeId: String
          _tmpRecipeId = _stmt.getText(_columnIndexOfRecipeId)
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpNextReminder: String?
          if (_stmt.isNull(_columnIndexOfNextReminder)) {
            _tmpNextReminder = null
          } else {
            _tmpNextReminder = _stmt.getText(_columnIndexOfNextReminder)
          }
          val _tmpRatingRaw: String?
          if (_stmt.isNull(_columnIndexOfRatingRaw)) {
            _tmpRatingRaw = null
          } else {
            _tmpRatingRaw = _stmt.getText(_columnIndexOfRatingRaw)
          }
          val _tmpActualMinutes: Int?
          if (_stmt.isNull(_columnIndexOfActualMinutes)) {
            _tmpActualMinutes = null
          } else {
            _tmpActualMinutes = _stmt.getLong(_columnIndexOfActualMinutes).toInt()
          }
          val _tmpActualServings: Int?
          if (_stmt.isNull(_columnIndexOfActualServings)) {
            _tmpActualServings = null
          } else {
            _tmpActualServings = _stmt.getLong(_columnIndexOfActualServings).toInt()
          }
          val _tmpCookedAt: Long
          _tmpCookedAt = _stmt.getLong(_columnIndexOfCookedAt)
          val _tmpPhotoPathsJson: String?
          if (_stmt.isNull(_columnIndexOfPhotoPathsJson)) {
            _tmpPhotoPathsJson = null
          } else {
            _tmpPhotoPathsJson = _stmt.getText(_columnIndexOfPhotoPathsJson)
          }
          val _tmpLocalPhotosJson: String?
          if (_stmt.isNull(_columnIndexOfLocalPhotosJson)) {
            _tmpLocalPhotosJson = null
          } else {
            _tmpLocalPhotosJson = _stmt.getText(_columnIndexOfLocalPhotosJson)
          }
          val _tmpNeedsSync: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfNeedsSync).toInt()
          _tmpNeedsSync = _tmp != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item =
              CookingLog(_tmpId,_tmpUserId,_tmpRecipeId,_tmpNote,_tmpNextReminder,_tmpRatingRaw,_tmpActualMinutes,_tmpActualServings,_tmpCookedAt,_tmpPhotoPathsJson,_tmpLocalPhotosJson,_tmpNeedsSync,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Clears needsSync for the given ids in one UPDATE inside a write transaction. The IN list gets
   * one ? per id, so ["a", "b"] builds WHERE id IN (?,?) with a bound at 1 and b at 2. Ids with no
   * row are ignored, duplicates are harmless, and an empty list yields IN (), which SQLite treats
   * as matching nothing.
   */
  public override suspend fun markClean(ids: List<String>): Unit = performSuspending(db, false,
      true) { _connection ->
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("UPDATE cooking_logs SET needsSync = 0 WHERE id IN (")
    val _inputSize: Int = ids.size
    // The SQL text depends on the list size, so it is built and prepared on every call; SQLite
    // caps the number of ? parameters in one statement, so a very long list makes prepare fail.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      for (_item: String in ids) {
        _stmt.bindText(_argIndex, _item)
        _argIndex++
      }
      // A single step runs the whole UPDATE; it returns no rows, so its result is ignored.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes by id without needing a full CookingLog; an id with no row changes nothing.
   */
  public override suspend fun deleteById(id: String): Unit = performSuspending(db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM cooking_logs WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Uses the same placeholder scheme as markClean; an empty list deletes nothing, and ids with no
   * row are skipped.
   */
  public override suspend fun deleteByIds(ids: List<String>): Unit = performSuspending(db, false,
      true) { _connection ->
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM cooking_logs WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      for (_item: String in ids) {
        _stmt.bindText(_argIndex, _item)
        _argIndex++
      }
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Keeps only the rows whose ids are in the list and deletes all others; for example, ids ["a"]
   * against rows a, b and c leaves only a. An empty list gives NOT IN (), which is true for every
   * row, so the whole table is cleared. Ids in the list that have no row have no effect.
   */
  public override suspend fun deleteNotIn(ids: List<String>): Unit = performSuspending(db, false,
      true) { _connection ->
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM cooking_logs WHERE id NOT IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      for (_item: String in ids) {
        _stmt.bindText(_argIndex, _item)
        _argIndex++
      }
      // Like the other writes, this step runs inside the transaction opened by performSuspending,
      // so a failure before commit leaves the table unchanged.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Returns an empty list because every CookingLog field maps directly to TEXT or INTEGER, with
     * the JSON fields kept as plain strings, so no converter classes are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
