/*
 * Maps rows of the SpotPlateCapture table to and from SpotPlateCapture objects through Room,
 * serving reads either as blocking calls or as LiveData that re-queries when the watched tables
 * change. Writes go through three statement adapters built once in the constructor: an insert, a
 * delete by uid and a full-row update by uid, each run in its own transaction. Every read copies
 * the twenty plate columns by name into a SpotPlateCapture, turning in_progress into a nullable
 * Boolean and capture_datetime into a date through DateTypeConverter. Two reads also attach the
 * plate's SpotWellData rows: a first cursor pass collects plate uids into a map of empty lists,
 * one batched IN query fills those lists, and a second pass builds the result. Pooled
 * RoomSQLiteQuery objects are released when a blocking read ends, but a LiveData's statement is
 * released only when its callable is finalized, because every refresh reruns that same statement.
 */
package com.draleza.spottestanalyser.db.daos;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.draleza.spottestanalyser.db.models.SpotPlateCapture;
import com.draleza.spottestanalyser.db.models.SpotPlateCaptureWithData;
import com.draleza.spottestanalyser.db.models.SpotWellData;
import com.draleza.spottestanalyser.db.typeconverters.DateTypeConverter;
import com.draleza.spottestanalyser.db.typeconverters.PointTypeConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements SpotPlateCaptureDAO over one RoomDatabase. Apart from the database handle and the
 * three adapters, the instance holds no fields, so each method call opens, uses and closes its own
 * cursor or transaction without depending on earlier calls.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SpotPlateCaptureDAO_Impl implements SpotPlateCaptureDAO {
  // Database handle used for every query, transaction and invalidation-tracker call in this class.
  // It is set once in the constructor and never replaced.
  private final RoomDatabase __db;

  // Insert adapter shared by insertAll and insert; it holds the INSERT text below and binds each
  // SpotPlateCapture into it.
  private final EntityInsertionAdapter<SpotPlateCapture> __insertionAdapterOfSpotPlateCapture;

  // Delete adapter; its statement matches on uid alone, so only that field of the passed object
  // matters.
  private final EntityDeletionOrUpdateAdapter<SpotPlateCapture> __deletionAdapterOfSpotPlateCapture;

  // Update adapter; it rewrites every column of the row whose uid matches the passed object.
  private final EntityDeletionOrUpdateAdapter<SpotPlateCapture> __updateAdapterOfSpotPlateCapture;

  // Only builds the adapters; no SQL runs until a DAO method is called, so constructing this class
  // never touches the database file.
  public SpotPlateCaptureDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSpotPlateCapture = new EntityInsertionAdapter<SpotPlateCapture>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict fail the statement with an exception instead of
        // replacing or ignoring the row. nullif(?, 0) stores NULL instead of a uid of 0, so a new
        // object still carrying the default 0 does not write 0 into uid.
        return "INSERT OR ABORT INTO `SpotPlateCapture` (`uid`,`rows`,`cols`,`col_spacing`,`row_spacing`,`well_diameter`,`in_progress`,`barcode`,`label`,`notes`,`capture_datetime`,`pos_ref_type`,`neg_ref_type`,`posColor`,`negColor`,`posRow`,`negRow`,`posCol`,`negCol`,`tolerance`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SpotPlateCapture value) {
        // Bind positions must follow the column order in the INSERT text exactly: position 1 is
        // uid, 2 is rows, through 20 for tolerance. Adding or moving a column means changing the
        // SQL and these indexes together, or values land in the wrong columns.
        stmt.bindLong(1, value.uid);
        stmt.bindLong(2, value.rows);
        stmt.bindLong(3, value.cols);
        stmt.bindLong(4, value.colSpacing);
        stmt.bindLong(5, value.rowSpacing);
        stmt.bindLong(6, value.wellDiameter);
        // inProgress is a nullable Boolean: null binds NULL, true binds 1 and false binds 0. These
        // are the values the in_progress = 0 and in_progress = 1 filters in the queries below look
        // for.
        final Integer _tmp;
        _tmp = value.inProgress == null ? null : (value.inProgress ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp);
        }
        // Text fields get an explicit bindNull, because Android's bindString rejects a null value
        // with IllegalArgumentException.
        if (value.barcode == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.barcode);
        }
        if (value.label == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.label);
        }
        if (value.notes == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.notes);
        }
        // The capture date goes through DateTypeConverter.dateToTimestamp; a null result is stored
        // as NULL. The readers turn the stored Long back with DateTypeConverter.fromTimestamp, and
        // getAll sorts on this column.
        final Long _tmp_1;
        _tmp_1 = DateTypeConverter.dateToTimestamp(value.captureDateTime);
        if (_tmp_1 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp_1);
        }
        // The reference types, colours, reference rows and columns, and tolerance are bound with
        // bindLong and no null check; every reader takes them back with getInt.
        stmt.bindLong(12, value.positiveRefType);
        stmt.bindLong(13, value.negativeRefType);
        stmt.bindLong(14, value.posColor);
        stmt.bindLong(15, value.negColor);
        stmt.bindLong(16, value.posRow);
        stmt.bindLong(17, value.negRow);
        stmt.bindLong(18, value.posCol);
        stmt.bindLong(19, value.negCol);
        stmt.bindLong(20, value.tolerance);
      }
    };
    this.__deletionAdapterOfSpotPlateCapture = new EntityDeletionOrUpdateAdapter<SpotPlateCapture>(__db) {
      @Override
      public String createQuery() {
        // Only uid is bound, so deleting needs nothing but an object with the right uid. A uid
        // that matches no row deletes nothing and raises no error.
        return "DELETE FROM `SpotPlateCapture` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SpotPlateCapture value) {
        // The single placeholder is the WHERE uid value.
        stmt.bindLong(1, value.uid);
      }
    };
    this.__updateAdapterOfSpotPlateCapture = new EntityDeletionOrUpdateAdapter<SpotPlateCapture>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT rewrites all twenty columns of the row matched by uid. The SET list
        // includes uid itself, but it gets the same value as the WHERE clause, so an update never
        // moves a row to another key.
        return "UPDATE OR ABORT `SpotPlateCapture` SET `uid` = ?,`rows` = ?,`cols` = ?,`col_spacing` = ?,`row_spacing` = ?,`well_diameter` = ?,`in_progress` = ?,`barcode` = ?,`label` = ?,`notes` = ?,`capture_datetime` = ?,`pos_ref_type` = ?,`neg_ref_type` = ?,`posColor` = ?,`negColor` = ?,`posRow` = ?,`negRow` = ?,`posCol` = ?,`negCol` = ?,`tolerance` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SpotPlateCapture value) {
        // Positions 1 to 20 follow the SET list and position 21 feeds the WHERE clause. For uid 7
        // the statement sets uid = 7 and matches WHERE uid = 7, replacing that row in place. Any
        // field left null on the object overwrites the stored value with NULL; there is no partial
        // update.
        stmt.bindLong(1, value.uid);
        stmt.bindLong(2, value.rows);
        stmt.bindLong(3, value.cols);
        stmt.bindLong(4, value.colSpacing);
        stmt.bindLong(5, value.rowSpacing);
        stmt.bindLong(6, value.wellDiameter);
        // Same Boolean-to-integer mapping as the insert adapter: null to NULL, true to 1, false to
        // 0.
        final Integer _tmp;
        _tmp = value.inProgress == null ? null : (value.inProgress ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp);
        }
        if (value.barcode == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.barcode);
        }
        if (value.label == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.label);
        }
        if (value.notes == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.notes);
        }
        final Long _tmp_1;
        // Same date conversion as on insert, so an update keeps the stored format readers expect.
        _tmp_1 = DateTypeConverter.dateToTimestamp(value.captureDateTime);
        if (_tmp_1 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp_1);
        }
        stmt.bindLong(12, value.positiveRefType);
        stmt.bindLong(13, value.negativeRefType);
        stmt.bindLong(14, value.posColor);
        stmt.bindLong(15, value.negColor);
        stmt.bindLong(16, value.posRow);
        stmt.bindLong(17, value.negRow);
        stmt.bindLong(18, value.posCol);
        stmt.bindLong(19, value.negCol);
        stmt.bindLong(20, value.tolerance);
        // Key of the row to rewrite. If no row has this uid, the update changes nothing and no
        // error is raised.
        stmt.bindLong(21, value.uid);
      }
    };
  }

  // Inserts the whole list in one transaction. If any row aborts on a conflict, the exception
  // skips setTransactionSuccessful, so endTransaction rolls back the rows of the same list
  // inserted before it. No row ids are returned.
  @Override
  public void insertAll(List<SpotPlateCapture> spotPlateCaptures) {
    __db.assertNotSuspendingTransaction();
    // Each write here follows the same pattern: endTransaction in finally always runs, and the
    // work is committed only when setTransactionSuccessful was reached.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSpotPlateCapture.insert(spotPlateCaptures);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the row id from insertAndReturnId. With nullif in the INSERT, an object whose uid is 0
  // gets an id chosen by SQLite; this method does not write that id back into the object, so a
  // caller that needs it must take the return value.
  @Override
  public long insert(SpotPlateCapture spotPlateCapture) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfSpotPlateCapture.insertAndReturnId(spotPlateCapture);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes the row with this object's uid inside its own transaction; other fields of the object
  // are ignored.
  @Override
  public void delete(SpotPlateCapture spotPlateCapture) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfSpotPlateCapture.handle(spotPlateCapture);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Replaces the stored row that has this object's uid, inside its own transaction, using the
  // full-row UPDATE above.
  @Override
  public void updateSpotPlateCapture(SpotPlateCapture spotPlateCapture) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfSpotPlateCapture.handle(spotPlateCapture);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns LiveData of finished captures, newest capture_datetime first. Rows whose in_progress
  // is NULL or 1 are left out, because NULL = 0 is not true in SQL. While the LiveData is active,
  // the callable reruns each time the spotplatecapture table is invalidated, and every run emits a
  // new list.
  @Override
  public LiveData<List<SpotPlateCapture>> getAll() {
    final String _sql = "SELECT * FROM spotplatecapture where in_progress = 0 order by capture_datetime DESC";
    // Room's pool supplies the statement. It is acquired once here and reused by every rerun of
    // the callable below, which is why it is released in finalize and not after each query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false means the callable runs without a transaction; it reads one table with a single query.
    return __db.getInvalidationTracker().createLiveData(new String[]{"spotplatecapture"}, false, new Callable<List<SpotPlateCapture>>() {
      @Override
      public List<SpotPlateCapture> call() throws Exception {
        // maybeCopy false hands back the database cursor as is; the finally below closes it after
        // each run.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow
          // throws IllegalArgumentException when the SELECT * result lacks one of these columns,
          // so a renamed column fails loudly instead of reading wrong data.
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfRows = CursorUtil.getColumnIndexOrThrow(_cursor, "rows");
          final int _cursorIndexOfCols = CursorUtil.getColumnIndexOrThrow(_cursor, "cols");
          final int _cursorIndexOfColSpacing = CursorUtil.getColumnIndexOrThrow(_cursor, "col_spacing");
          final int _cursorIndexOfRowSpacing = CursorUtil.getColumnIndexOrThrow(_cursor, "row_spacing");
          final int _cursorIndexOfWellDiameter = CursorUtil.getColumnIndexOrThrow(_cursor, "well_diameter");
          final int _cursorIndexOfInProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "in_progress");
          final int _cursorIndexOfBarcode = CursorUtil.getColumnIndexOrThrow(_cursor, "barcode");
          final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
          final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
          final int _cursorIndexOfCaptureDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "capture_datetime");
          final int _cursorIndexOfPositiveRefType = CursorUtil.getColumnIndexOrThrow(_cursor, "pos_ref_type");
          final int _cursorIndexOfNegativeRefType = CursorUtil.getColumnIndexOrThrow(_cursor, "neg_ref_type");
          final int _cursorIndexOfPosColor = CursorUtil.getColumnIndexOrThrow(_cursor, "posColor");
          final int _cursorIndexOfNegColor = CursorUtil.getColumnIndexOrThrow(_cursor, "negColor");
          final int _cursorIndexOfPosRow = CursorUtil.getColumnIndexOrThrow(_cursor, "posRow");
          final int _cursorIndexOfNegRow = CursorUtil.getColumnIndexOrThrow(_cursor, "negRow");
          final int _cursorIndexOfPosCol = CursorUtil.getColumnIndexOrThrow(_cursor, "posCol");
          final int _cursorIndexOfNegCol = CursorUtil.getColumnIndexOrThrow(_cursor, "negCol");
          final int _cursorIndexOfTolerance = CursorUtil.getColumnIndexOrThrow(_cursor, "tolerance");
          // Presized to the row count; no matching rows gives an empty list, never null.
          final List<SpotPlateCapture> _result = new ArrayList<SpotPlateCapture>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SpotPlateCapture _item;
            _item = new SpotPlateCapture();
            _item.uid = _cursor.getLong(_cursorIndexOfUid);
            _item.rows = _cursor.getInt(_cursorIndexOfRows);
            _item.cols = _cursor.getInt(_cursorIndexOfCols);
            _item.colSpacing = _cursor.getInt(_cursorIndexOfColSpacing);
            _item.rowSpacing = _cursor.getInt(_cursorIndexOfRowSpacing);
            _item.wellDiameter = _cursor.getInt(_cursorIndexOfWellDiameter);
            // in_progress is read back as a nullable Boolean. The isNull check keeps NULL apart
            // from 0; NULL gives null and any non-zero value gives true, so a stored 2 reads as
            // true and is written back as 1 on the next update.
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfInProgress)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfInProgress);
            }
            _item.inProgress = _tmp == null ? null : _tmp != 0;
            _item.barcode = _cursor.getString(_cursorIndexOfBarcode);
            _item.label = _cursor.getString(_cursorIndexOfLabel);
            _item.notes = _cursor.getString(_cursorIndexOfNotes);
            // A NULL capture_datetime is passed to fromTimestamp as null instead of being read
            // with getLong, so a missing date is not confused with a stored 0.
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCaptureDateTime)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfCaptureDateTime);
            }
            _item.captureDateTime = DateTypeConverter.fromTimestamp(_tmp_1);
            _item.positiveRefType = _cursor.getInt(_cursorIndexOfPositiveRefType);
            _item.negativeRefType = _cursor.getInt(_cursorIndexOfNegativeRefType);
            _item.posColor = _cursor.getInt(_cursorIndexOfPosColor);
            _item.negColor = _cursor.getInt(_cursorIndexOfNegColor);
            _item.posRow = _cursor.getInt(_cursorIndexOfPosRow);
            _item.negRow = _cursor.getInt(_cursorIndexOfNegRow);
            _item.posCol = _cursor.getInt(_cursorIndexOfPosCol);
            _item.negCol = _cursor.getInt(_cursorIndexOfNegCol);
            _item.tolerance = _cursor.getInt(_cursorIndexOfTolerance);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Runs when the callable is garbage-collected, which is the first point where no refresh can
      // reuse _statement. Releasing it after one run would return it to the pool while later
      // reruns still bind and execute it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Blocking form of getAll with the same filter and order, run on the calling thread. Room
  // refuses queries on the main thread unless the database allows them, so callers belong on a
  // background thread.
  @Override
  public List<SpotPlateCapture> getAllSync() {
    final String _sql = "SELECT * FROM spotplatecapture where in_progress = 0 order by capture_datetime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Queried directly, without a transaction; the cursor reflects the table at this moment only.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfRows = CursorUtil.getColumnIndexOrThrow(_cursor, "rows");
      final int _cursorIndexOfCols = CursorUtil.getColumnIndexOrThrow(_cursor, "cols");
      final int _cursorIndexOfColSpacing = CursorUtil.getColumnIndexOrThrow(_cursor, "col_spacing");
      final int _cursorIndexOfRowSpacing = CursorUtil.getColumnIndexOrThrow(_cursor, "row_spacing");
      final int _cursorIndexOfWellDiameter = CursorUtil.getColumnIndexOrThrow(_cursor, "well_diameter");
      final int _cursorIndexOfInProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "in_progress");
      final int _cursorIndexOfBarcode = CursorUtil.getColumnIndexOrThrow(_cursor, "barcode");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
      final int _cursorIndexOfCaptureDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "capture_datetime");
      final int _cursorIndexOfPositiveRefType = CursorUtil.getColumnIndexOrThrow(_cursor, "pos_ref_type");
      final int _cursorIndexOfNegativeRefType = CursorUtil.getColumnIndexOrThrow(_cursor, "neg_ref_type");
      final int _cursorIndexOfPosColor = CursorUtil.getColumnIndexOrThrow(_cursor, "posColor");
      final int _cursorIndexOfNegColor = CursorUtil.getColumnIndexOrThrow(_cursor, "negColor");
      final int _cursorIndexOfPosRow = CursorUtil.getColumnIndexOrThrow(_cursor, "posRow");
      final int _cursorIndexOfNegRow = CursorUtil.getColumnIndexOrThrow(_cursor, "negRow");
      final int _cursorIndexOfPosCol = CursorUtil.getColumnIndexOrThrow(_cursor, "posCol");
      final int _cursorIndexOfNegCol = CursorUtil.getColumnIndexOrThrow(_cursor, "negCol");
      final int _cursorIndexOfTolerance = CursorUtil.getColumnIndexOrThrow(_cursor, "tolerance");
      // Same row mapping as getAll; an empty table returns an empty list.
      final List<SpotPlateCapture> _result = new ArrayList<SpotPlateCapture>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SpotPlateCapture _item;
        _item = new SpotPlateCapture();
        _item.uid = _cursor.getLong(_cursorIndexOfUid);
        _item.rows = _cursor.getInt(_cursorIndexOfRows);
        _item.cols = _cursor.getInt(_cursorIndexOfCols);
        _item.colSpacing = _cursor.getInt(_cursorIndexOfColSpacing);
        _item.rowSpacing = _cursor.getInt(_cursorIndexOfRowSpacing);
        _item.wellDiameter = _cursor.getInt(_cursorIndexOfWellDiameter);
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfInProgress)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfInProgress);
        }
        // Same NULL, zero and non-zero mapping for in_progress as in the other readers.
        _item.inProgress = _tmp == null ? null : _tmp != 0;
        _item.barcode = _cursor.getString(_cursorIndexOfBarcode);
        _item.label = _cursor.getString(_cursorIndexOfLabel);
        _item.notes = _cursor.getString(_cursorIndexOfNotes);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCaptureDateTime)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCaptureDateTime);
        }
        _item.captureDateTime = DateTypeConverter.fromTimestamp(_tmp_1);
        _item.positiveRefType = _cursor.getInt(_cursorIndexOfPositiveRefType);
        _item.negativeRefType = _cursor.getInt(_cursorIndexOfNegativeRefType);
        _item.posColor = _cursor.getInt(_cursorIndexOfPosColor);
        _item.negColor = _cursor.getInt(_cursorIndexOfNegColor);
        _item.posRow = _cursor.getInt(_cursorIndexOfPosRow);
        _item.negRow = _cursor.getInt(_cursorIndexOfNegRow);
        _item.posCol = _cursor.getInt(_cursorIndexOfPosCol);
        _item.negCol = _cursor.getInt(_cursorIndexOfNegCol);
        _item.tolerance = _cursor.getInt(_cursorIndexOfTolerance);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Released right after the cursor closes, since nothing reuses this statement once the
      // method returns; the finally also covers a column lookup that throws.
      _statement.release();
    }
  }

  // Fetches the captures whose uid is in captureIds, with no in_progress filter and no ORDER BY,
  // so the result order follows SQLite rather than the array. Ids that match no row are simply
  // absent, and an id given twice still returns its row once.
  @Override
  public List<SpotPlateCapture> loadAllByIds(long[] captureIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    // One placeholder is appended per id: for ids {3, 8, 12} the SQL becomes SELECT * FROM
    // spotplatecapture WHERE uid IN (?,?,?). An empty array gives IN (), which SQLite accepts and
    // which matches no rows.
    _stringBuilder.append(" FROM spotplatecapture WHERE uid IN (");
    final int _inputSize = captureIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // Arguments are 1-based and bound in array order, matching the placeholders left to right.
    int _argIndex = 1;
    for (long _item : captureIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfRows = CursorUtil.getColumnIndexOrThrow(_cursor, "rows");
      final int _cursorIndexOfCols = CursorUtil.getColumnIndexOrThrow(_cursor, "cols");
      final int _cursorIndexOfColSpacing = CursorUtil.getColumnIndexOrThrow(_cursor, "col_spacing");
      final int _cursorIndexOfRowSpacing = CursorUtil.getColumnIndexOrThrow(_cursor, "row_spacing");
      final int _cursorIndexOfWellDiameter = CursorUtil.getColumnIndexOrThrow(_cursor, "well_diameter");
      final int _cursorIndexOfInProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "in_progress");
      final int _cursorIndexOfBarcode = CursorUtil.getColumnIndexOrThrow(_cursor, "barcode");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
      final int _cursorIndexOfCaptureDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "capture_datetime");
      final int _cursorIndexOfPositiveRefType = CursorUtil.getColumnIndexOrThrow(_cursor, "pos_ref_type");
      final int _cursorIndexOfNegativeRefType = CursorUtil.getColumnIndexOrThrow(_cursor, "neg_ref_type");
      final int _cursorIndexOfPosColor = CursorUtil.getColumnIndexOrThrow(_cursor, "posColor");
      final int _cursorIndexOfNegColor = CursorUtil.getColumnIndexOrThrow(_cursor, "negColor");
      final int _cursorIndexOfPosRow = CursorUtil.getColumnIndexOrThrow(_cursor, "posRow");
      final int _cursorIndexOfNegRow = CursorUtil.getColumnIndexOrThrow(_cursor, "negRow");
      final int _cursorIndexOfPosCol = CursorUtil.getColumnIndexOrThrow(_cursor, "posCol");
      final int _cursorIndexOfNegCol = CursorUtil.getColumnIndexOrThrow(_cursor, "negCol");
      final int _cursorIndexOfTolerance = CursorUtil.getColumnIndexOrThrow(_cursor, "tolerance");
      // Presized to the number of matched rows, which can be smaller than captureIds.length.
      final List<SpotPlateCapture> _result = new ArrayList<SpotPlateCapture>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SpotPlateCapture _item_1;
        _item_1 = new SpotPlateCapture();
        _item_1.uid = _cursor.getLong(_cursorIndexOfUid);
        _item_1.rows = _cursor.getInt(_cursorIndexOfRows);
        _item_1.cols = _cursor.getInt(_cursorIndexOfCols);
        _item_1.colSpacing = _cursor.getInt(_cursorIndexOfColSpacing);
        _item_1.rowSpacing = _cursor.getInt(_cursorIndexOfRowSpacing);
        _item_1.wellDiameter = _cursor.getInt(_cursorIndexOfWellDiameter);
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfInProgress)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfInProgress);
        }
        // in_progress is mapped exactly as in getAll, even though this query returns both finished
        // and in-progress captures.
        _item_1.inProgress = _tmp == null ? null : _tmp != 0;
        _item_1.barcode = _cursor.getString(_cursorIndexOfBarcode);
        _item_1.label = _cursor.getString(_cursorIndexOfLabel);
        _item_1.notes = _cursor.getString(_cursorIndexOfNotes);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCaptureDateTime)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCaptureDateTime);
        }
        _item_1.captureDateTime = DateTypeConverter.fromTimestamp(_tmp_1);
        _item_1.positiveRefType = _cursor.getInt(_cursorIndexOfPositiveRefType);
        _item_1.negativeRefType = _cursor.getInt(_cursorIndexOfNegativeRefType);
        _item_1.posColor = _cursor.getInt(_cursorIndexOfPosColor);
        _item_1.negColor = _cursor.getInt(_cursorIndexOfNegColor);
        _item_1.posRow = _cursor.getInt(_cursorIndexOfPosRow);
        _item_1.negRow = _cursor.getInt(_cursorIndexOfNegRow);
        _item_1.posCol = _cursor.getInt(_cursorIndexOfPosCol);
        _item_1.negCol = _cursor.getInt(_cursorIndexOfNegCol);
        _item_1.tolerance = _cursor.getInt(_cursorIndexOfTolerance);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // LiveData of one capture with in_progress = 1, or null when there is none. LIMIT 1 has no ORDER
  // BY here, so if several rows are marked, which one is emitted is left to SQLite;
  // loadInProgressSync instead picks the largest uid.
  @Override
  public LiveData<SpotPlateCapture> loadInProgress() {
    final String _sql = "SELECT * FROM spotplatecapture WHERE in_progress = 1 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watches only spotplatecapture, so a change to any plate row, in progress or not, reruns the
    // query and emits again.
    return __db.getInvalidationTracker().createLiveData(new String[]{"spotplatecapture"}, false, new Callable<SpotPlateCapture>() {
      @Override
      public SpotPlateCapture call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfRows = CursorUtil.getColumnIndexOrThrow(_cursor, "rows");
          final int _cursorIndexOfCols = CursorUtil.getColumnIndexOrThrow(_cursor, "cols");
          final int _cursorIndexOfColSpacing = CursorUtil.getColumnIndexOrThrow(_cursor, "col_spacing");
          final int _cursorIndexOfRowSpacing = CursorUtil.getColumnIndexOrThrow(_cursor, "row_spacing");
          final int _cursorIndexOfWellDiameter = CursorUtil.getColumnIndexOrThrow(_cursor, "well_diameter");
          final int _cursorIndexOfInProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "in_progress");
          final int _cursorIndexOfBarcode = CursorUtil.getColumnIndexOrThrow(_cursor, "barcode");
          final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
          final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
          final int _cursorIndexOfCaptureDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "capture_datetime");
          final int _cursorIndexOfPositiveRefType = CursorUtil.getColumnIndexOrThrow(_cursor, "pos_ref_type");
          final int _cursorIndexOfNegativeRefType = CursorUtil.getColumnIndexOrThrow(_cursor, "neg_ref_type");
          final int _cursorIndexOfPosColor = CursorUtil.getColumnIndexOrThrow(_cursor, "posColor");
          final int _cursorIndexOfNegColor = CursorUtil.getColumnIndexOrThrow(_cursor, "negColor");
          final int _cursorIndexOfPosRow = CursorUtil.getColumnIndexOrThrow(_cursor, "posRow");
          final int _cursorIndexOfNegRow = CursorUtil.getColumnIndexOrThrow(_cursor, "negRow");
          final int _cursorIndexOfPosCol = CursorUtil.getColumnIndexOrThrow(_cursor, "posCol");
          final int _cursorIndexOfNegCol = CursorUtil.getColumnIndexOrThrow(_cursor, "negCol");
          final int _cursorIndexOfTolerance = CursorUtil.getColumnIndexOrThrow(_cursor, "tolerance");
          final SpotPlateCapture _result;
          // moveToFirst is false on an empty result, which becomes a null emission rather than an
          // exception.
          if(_cursor.moveToFirst()) {
            _result = new SpotPlateCapture();
            _result.uid = _cursor.getLong(_cursorIndexOfUid);
            _result.rows = _cursor.getInt(_cursorIndexOfRows);
            _result.cols = _cursor.getInt(_cursorIndexOfCols);
            _result.colSpacing = _cursor.getInt(_cursorIndexOfColSpacing);
            _result.rowSpacing = _cursor.getInt(_cursorIndexOfRowSpacing);
            _result.wellDiameter = _cursor.getInt(_cursorIndexOfWellDiameter);
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfInProgress)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfInProgress);
            }
            _result.inProgress = _tmp == null ? null : _tmp != 0;
            _result.barcode = _cursor.getString(_cursorIndexOfBarcode);
            _result.label = _cursor.getString(_cursorIndexOfLabel);
            _result.notes = _cursor.getString(_cursorIndexOfNotes);
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCaptureDateTime)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfCaptureDateTime);
            }
            _result.captureDateTime = DateTypeConverter.fromTimestamp(_tmp_1);
            _result.positiveRefType = _cursor.getInt(_cursorIndexOfPositiveRefType);
            _result.negativeRefType = _cursor.getInt(_cursorIndexOfNegativeRefType);
            _result.posColor = _cursor.getInt(_cursorIndexOfPosColor);
            _result.negColor = _cursor.getInt(_cursorIndexOfNegColor);
            _result.posRow = _cursor.getInt(_cursorIndexOfPosRow);
            _result.negRow = _cursor.getInt(_cursorIndexOfNegRow);
            _result.posCol = _cursor.getInt(_cursorIndexOfPosCol);
            _result.negCol = _cursor.getInt(_cursorIndexOfNegCol);
            _result.tolerance = _cursor.getInt(_cursorIndexOfTolerance);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Same reason as in getAll: the statement serves every refresh, so it is released only when
      // the callable itself is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Blocking read of one in-progress capture. ORDER BY uid DESC LIMIT 1 picks the largest uid:
  // with uids 4 and 9 both in progress it returns 9. Returns null when no row has in_progress = 1.
  @Override
  public SpotPlateCapture loadInProgressSync() {
    final String _sql = "SELECT * FROM spotplatecapture WHERE in_progress = 1 ORDER BY uid DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfRows = CursorUtil.getColumnIndexOrThrow(_cursor, "rows");
      final int _cursorIndexOfCols = CursorUtil.getColumnIndexOrThrow(_cursor, "cols");
      final int _cursorIndexOfColSpacing = CursorUtil.getColumnIndexOrThrow(_cursor, "col_spacing");
      final int _cursorIndexOfRowSpacing = CursorUtil.getColumnIndexOrThrow(_cursor, "row_spacing");
      final int _cursorIndexOfWellDiameter = CursorUtil.getColumnIndexOrThrow(_cursor, "well_diameter");
      final int _cursorIndexOfInProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "in_progress");
      final int _cursorIndexOfBarcode = CursorUtil.getColumnIndexOrThrow(_cursor, "barcode");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
      final int _cursorIndexOfCaptureDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "capture_datetime");
      final int _cursorIndexOfPositiveRefType = CursorUtil.getColumnIndexOrThrow(_cursor, "pos_ref_type");
      final int _cursorIndexOfNegativeRefType = CursorUtil.getColumnIndexOrThrow(_cursor, "neg_ref_type");
      final int _cursorIndexOfPosColor = CursorUtil.getColumnIndexOrThrow(_cursor, "posColor");
      final int _cursorIndexOfNegColor = CursorUtil.getColumnIndexOrThrow(_cursor, "negColor");
      final int _cursorIndexOfPosRow = CursorUtil.getColumnIndexOrThrow(_cursor, "posRow");
      final int _cursorIndexOfNegRow = CursorUtil.getColumnIndexOrThrow(_cursor, "negRow");
      final int _cursorIndexOfPosCol = CursorUtil.getColumnIndexOrThrow(_cursor, "posCol");
      final int _cursorIndexOfNegCol = CursorUtil.getColumnIndexOrThrow(_cursor, "negCol");
      final int _cursorIndexOfTolerance = CursorUtil.getColumnIndexOrThrow(_cursor, "tolerance");
      final SpotPlateCapture _result;
      // Only the first row is read; LIMIT 1 means there is never a second.
      if(_cursor.moveToFirst()) {
        _result = new SpotPlateCapture();
        _result.uid = _cursor.getLong(_cursorIndexOfUid);
        _result.rows = _cursor.getInt(_cursorIndexOfRows);
        _result.cols = _cursor.getInt(_cursorIndexOfCols);
        _result.colSpacing = _cursor.getInt(_cursorIndexOfColSpacing);
        _result.rowSpacing = _cursor.getInt(_cursorIndexOfRowSpacing);
        _result.wellDiameter = _cursor.getInt(_cursorIndexOfWellDiameter);
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfInProgress)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfInProgress);
        }
        _result.inProgress = _tmp == null ? null : _tmp != 0;
        _result.barcode = _cursor.getString(_cursorIndexOfBarcode);
        _result.label = _cursor.getString(_cursorIndexOfLabel);
        _result.notes = _cursor.getString(_cursorIndexOfNotes);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCaptureDateTime)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCaptureDateTime);
        }
        _result.captureDateTime = DateTypeConverter.fromTimestamp(_tmp_1);
        _result.positiveRefType = _cursor.getInt(_cursorIndexOfPositiveRefType);
        _result.negativeRefType = _cursor.getInt(_cursorIndexOfNegativeRefType);
        _result.posColor = _cursor.getInt(_cursorIndexOfPosColor);
        _result.negColor = _cursor.getInt(_cursorIndexOfNegColor);
        _result.posRow = _cursor.getInt(_cursorIndexOfPosRow);
        _result.negRow = _cursor.getInt(_cursorIndexOfNegRow);
        _result.posCol = _cursor.getInt(_cursorIndexOfPosCol);
        _result.negCol = _cursor.getInt(_cursorIndexOfNegCol);
        _result.tolerance = _cursor.getInt(_cursorIndexOfTolerance);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // LiveData of the in-progress capture together with its SpotWellData rows. It watches both
  // tables, so a change to either reruns the callable. Emits null when no row has in_progress = 1;
  // otherwise spotWellDatas is never null, though it may be empty.
  @Override
  public LiveData<SpotPlateCaptureWithData> loadInProgressWithData() {
    final String _sql = "SELECT * FROM spotplatecapture WHERE in_progress = 1 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // true asks Room to run the callable as a transactional read; the callable opens the
    // transaction itself just below.
    return __db.getInvalidationTracker().createLiveData(new String[] {"SpotWellData","spotplatecapture"}, true, new Callable<SpotPlateCaptureWithData>() {
      @Override
      public SpotPlateCaptureWithData call() throws Exception {
        // The plate row and its well rows are read inside one transaction, so a write landing
        // between the two queries cannot pair this plate with a different set of wells.
        __db.beginTransaction();
        try {
          // maybeCopy true lets DBUtil decide to copy the rows into an in-memory cursor first;
          // this cursor is walked twice, with the well query run in between.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfRows = CursorUtil.getColumnIndexOrThrow(_cursor, "rows");
            final int _cursorIndexOfCols = CursorUtil.getColumnIndexOrThrow(_cursor, "cols");
            final int _cursorIndexOfColSpacing = CursorUtil.getColumnIndexOrThrow(_cursor, "col_spacing");
            final int _cursorIndexOfRowSpacing = CursorUtil.getColumnIndexOrThrow(_cursor, "row_spacing");
            final int _cursorIndexOfWellDiameter = CursorUtil.getColumnIndexOrThrow(_cursor, "well_diameter");
            final int _cursorIndexOfInProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "in_progress");
            final int _cursorIndexOfBarcode = CursorUtil.getColumnIndexOrThrow(_cursor, "barcode");
            final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
            final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
            final int _cursorIndexOfCaptureDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "capture_datetime");
            final int _cursorIndexOfPositiveRefType = CursorUtil.getColumnIndexOrThrow(_cursor, "pos_ref_type");
            final int _cursorIndexOfNegativeRefType = CursorUtil.getColumnIndexOrThrow(_cursor, "neg_ref_type");
            final int _cursorIndexOfPosColor = CursorUtil.getColumnIndexOrThrow(_cursor, "posColor");
            final int _cursorIndexOfNegColor = CursorUtil.getColumnIndexOrThrow(_cursor, "negColor");
            final int _cursorIndexOfPosRow = CursorUtil.getColumnIndexOrThrow(_cursor, "posRow");
            final int _cursorIndexOfNegRow = CursorUtil.getColumnIndexOrThrow(_cursor, "negRow");
            final int _cursorIndexOfPosCol = CursorUtil.getColumnIndexOrThrow(_cursor, "posCol");
            final int _cursorIndexOfNegCol = CursorUtil.getColumnIndexOrThrow(_cursor, "negCol");
            final int _cursorIndexOfTolerance = CursorUtil.getColumnIndexOrThrow(_cursor, "tolerance");
            // First pass: one map entry per distinct non-null uid, each holding an empty list for
            // the wells to be added to. LongSparseArray keeps long keys sorted and looks them up
            // without boxing.
            final LongSparseArray<ArrayList<SpotWellData>> _collectionSpotWellDatas = new LongSparseArray<ArrayList<SpotWellData>>();
            while (_cursor.moveToNext()) {
              if (!_cursor.isNull(_cursorIndexOfUid)) {
                final long _tmpKey;
                _tmpKey = _cursor.getLong(_cursorIndexOfUid);
                ArrayList<SpotWellData> _tmpSpotWellDatasCollection = _collectionSpotWellDatas.get(_tmpKey);
                if (_tmpSpotWellDatasCollection == null) {
                  _tmpSpotWellDatasCollection = new ArrayList<SpotWellData>();
                  _collectionSpotWellDatas.put(_tmpKey, _tmpSpotWellDatasCollection);
                }
              }
            }
            // Rewinds to before the first row, so moveToFirst below starts the second pass once
            // the wells are loaded.
            _cursor.moveToPosition(-1);
            // Fills the lists in place; the map's values are the same ArrayList objects attached
            // to the result further down.
            __fetchRelationshipSpotWellDataAscomDralezaSpottestanalyserDbModelsSpotWellData(_collectionSpotWellDatas);
            final SpotPlateCaptureWithData _result;
            if(_cursor.moveToFirst()) {
              final SpotPlateCapture _tmpSpotPlateCapture;
              // A SpotPlateCapture is built unless every column is NULL; only then is
              // spotPlateCapture null while the wrapper object still exists.
              if (! (_cursor.isNull(_cursorIndexOfUid) && _cursor.isNull(_cursorIndexOfRows) && _cursor.isNull(_cursorIndexOfCols) && _cursor.isNull(_cursorIndexOfColSpacing) && _cursor.isNull(_cursorIndexOfRowSpacing) && _cursor.isNull(_cursorIndexOfWellDiameter) && _cursor.isNull(_cursorIndexOfInProgress) && _cursor.isNull(_cursorIndexOfBarcode) && _cursor.isNull(_cursorIndexOfLabel) && _cursor.isNull(_cursorIndexOfNotes) && _cursor.isNull(_cursorIndexOfCaptureDateTime) && _cursor.isNull(_cursorIndexOfPositiveRefType) && _cursor.isNull(_cursorIndexOfNegativeRefType) && _cursor.isNull(_cursorIndexOfPosColor) && _cursor.isNull(_cursorIndexOfNegColor) && _cursor.isNull(_cursorIndexOfPosRow) && _cursor.isNull(_cursorIndexOfNegRow) && _cursor.isNull(_cursorIndexOfPosCol) && _cursor.isNull(_cursorIndexOfNegCol) && _cursor.isNull(_cursorIndexOfTolerance))) {
                _tmpSpotPlateCapture = new SpotPlateCapture();
                _tmpSpotPlateCapture.uid = _cursor.getLong(_cursorIndexOfUid);
                _tmpSpotPlateCapture.rows = _cursor.getInt(_cursorIndexOfRows);
                _tmpSpotPlateCapture.cols = _cursor.getInt(_cursorIndexOfCols);
                _tmpSpotPlateCapture.colSpacing = _cursor.getInt(_cursorIndexOfColSpacing);
                _tmpSpotPlateCapture.rowSpacing = _cursor.getInt(_cursorIndexOfRowSpacing);
                _tmpSpotPlateCapture.wellDiameter = _cursor.getInt(_cursorIndexOfWellDiameter);
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfInProgress)) {
                  _tmp = null;
                } else {
                  _tmp = _cursor.getInt(_cursorIndexOfInProgress);
                }
                _tmpSpotPlateCapture.inProgress = _tmp == null ? null : _tmp != 0;
                _tmpSpotPlateCapture.barcode = _cursor.getString(_cursorIndexOfBarcode);
                _tmpSpotPlateCapture.label = _cursor.getString(_cursorIndexOfLabel);
                _tmpSpotPlateCapture.notes = _cursor.getString(_cursorIndexOfNotes);
                final Long _tmp_1;
                if (_cursor.isNull(_cursorIndexOfCaptureDateTime)) {
                  _tmp_1 = null;
                } else {
                  _tmp_1 = _cursor.getLong(_cursorIndexOfCaptureDateTime);
                }
                _tmpSpotPlateCapture.captureDateTime = DateTypeConverter.fromTimestamp(_tmp_1);
                _tmpSpotPlateCapture.positiveRefType = _cursor.getInt(_cursorIndexOfPositiveRefType);
                _tmpSpotPlateCapture.negativeRefType = _cursor.getInt(_cursorIndexOfNegativeRefType);
                _tmpSpotPlateCapture.posColor = _cursor.getInt(_cursorIndexOfPosColor);
                _tmpSpotPlateCapture.negColor = _cursor.getInt(_cursorIndexOfNegColor);
                _tmpSpotPlateCapture.posRow = _cursor.getInt(_cursorIndexOfPosRow);
                _tmpSpotPlateCapture.negRow = _cursor.getInt(_cursorIndexOfNegRow);
                _tmpSpotPlateCapture.posCol = _cursor.getInt(_cursorIndexOfPosCol);
                _tmpSpotPlateCapture.negCol = _cursor.getInt(_cursorIndexOfNegCol);
                _tmpSpotPlateCapture.tolerance = _cursor.getInt(_cursorIndexOfTolerance);
              } else {
                _tmpSpotPlateCapture = null;
              }
              // Wells are looked up by this row's uid. A NULL uid, or a uid with no map entry,
              // falls back to a new empty list, so callers can iterate spotWellDatas without a
              // null check.
              ArrayList<SpotWellData> _tmpSpotWellDatasCollection_1 = null;
              if (!_cursor.isNull(_cursorIndexOfUid)) {
                final long _tmpKey_1;
                _tmpKey_1 = _cursor.getLong(_cursorIndexOfUid);
                _tmpSpotWellDatasCollection_1 = _collectionSpotWellDatas.get(_tmpKey_1);
              }
              if (_tmpSpotWellDatasCollection_1 == null) {
                _tmpSpotWellDatasCollection_1 = new ArrayList<SpotWellData>();
              }
              _result = new SpotPlateCaptureWithData();
              _result.spotPlateCapture = _tmpSpotPlateCapture;
              _result.spotWellDatas = _tmpSpotWellDatasCollection_1;
            } else {
              _result = null;
            }
            // Marked successful only after the result is fully built; an exception before this
            // point skips it, and the outer finally still ends the transaction.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          // Runs after the inner finally has closed the cursor, so the cursor never outlives the
          // transaction it was read in.
          __db.endTransaction();
        }
      }

      // Releases the shared statement once the callable can no longer be rerun.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Same two-pass read as loadInProgressWithData, but keyed by uid. The id is bound once before
  // the LiveData is built, so every refresh re-reads the same plate; watching another plate needs
  // a new call. Emits null when no row has that uid.
  @Override
  public LiveData<SpotPlateCaptureWithData> getPlateWithDataById(long id) {
    final String _sql = "SELECT * FROM spotplatecapture WHERE uid = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The bound id stays in _statement for the LiveData's whole life, since each rerun executes
    // this statement as bound here.
    _statement.bindLong(_argIndex, id);
    return __db.getInvalidationTracker().createLiveData(new String[] {"SpotWellData","spotplatecapture"}, true, new Callable<SpotPlateCaptureWithData>() {
      @Override
      public SpotPlateCaptureWithData call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfRows = CursorUtil.getColumnIndexOrThrow(_cursor, "rows");
            final int _cursorIndexOfCols = CursorUtil.getColumnIndexOrThrow(_cursor, "cols");
            final int _cursorIndexOfColSpacing = CursorUtil.getColumnIndexOrThrow(_cursor, "col_spacing");
            final int _cursorIndexOfRowSpacing = CursorUtil.getColumnIndexOrThrow(_cursor, "row_spacing");
            final int _cursorIndexOfWellDiameter = CursorUtil.getColumnIndexOrThrow(_cursor, "well_diameter");
            final int _cursorIndexOfInProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "in_progress");
            final int _cursorIndexOfBarcode = CursorUtil.getColumnIndexOrThrow(_cursor, "barcode");
            final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
            final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
            final int _cursorIndexOfCaptureDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "capture_datetime");
            final int _cursorIndexOfPositiveRefType = CursorUtil.getColumnIndexOrThrow(_cursor, "pos_ref_type");
            final int _cursorIndexOfNegativeRefType = CursorUtil.getColumnIndexOrThrow(_cursor, "neg_ref_type");
            final int _cursorIndexOfPosColor = CursorUtil.getColumnIndexOrThrow(_cursor, "posColor");
            final int _cursorIndexOfNegColor = CursorUtil.getColumnIndexOrThrow(_cursor, "negColor");
            final int _cursorIndexOfPosRow = CursorUtil.getColumnIndexOrThrow(_cursor, "posRow");
            final int _cursorIndexOfNegRow = CursorUtil.getColumnIndexOrThrow(_cursor, "negRow");
            final int _cursorIndexOfPosCol = CursorUtil.getColumnIndexOrThrow(_cursor, "posCol");
            final int _cursorIndexOfNegCol = CursorUtil.getColumnIndexOrThrow(_cursor, "negCol");
            final int _cursorIndexOfTolerance = CursorUtil.getColumnIndexOrThrow(_cursor, "tolerance");
            final LongSparseArray<ArrayList<SpotWellData>> _collectionSpotWellDatas = new LongSparseArray<ArrayList<SpotWellData>>();
            // With uid = ? LIMIT 1 the first pass finds at most one key, so the batched well query
            // that follows binds a single id.
            while (_cursor.moveToNext()) {
              if (!_cursor.isNull(_cursorIndexOfUid)) {
                final long _tmpKey;
                _tmpKey = _cursor.getLong(_cursorIndexOfUid);
                ArrayList<SpotWellData> _tmpSpotWellDatasCollection = _collectionSpotWellDatas.get(_tmpKey);
                if (_tmpSpotWellDatasCollection == null) {
                  _tmpSpotWellDatasCollection = new ArrayList<SpotWellData>();
                  _collectionSpotWellDatas.put(_tmpKey, _tmpSpotWellDatasCollection);
                }
              }
            }
            // Rewind so the second pass can start at the first row after the wells are fetched.
            _cursor.moveToPosition(-1);
            __fetchRelationshipSpotWellDataAscomDralezaSpottestanalyserDbModelsSpotWellData(_collectionSpotWellDatas);
            final SpotPlateCaptureWithData _result;
            // moveToFirst false means no plate has this id; the result is then null, not a wrapper
            // with a null plate.
            if(_cursor.moveToFirst()) {
              final SpotPlateCapture _tmpSpotPlateCapture;
              if (! (_cursor.isNull(_cursorIndexOfUid) && _cursor.isNull(_cursorIndexOfRows) && _cursor.isNull(_cursorIndexOfCols) && _cursor.isNull(_cursorIndexOfColSpacing) && _cursor.isNull(_cursorIndexOfRowSpacing) && _cursor.isNull(_cursorIndexOfWellDiameter) && _cursor.isNull(_cursorIndexOfInProgress) && _cursor.isNull(_cursorIndexOfBarcode) && _cursor.isNull(_cursorIndexOfLabel) && _cursor.isNull(_cursorIndexOfNotes) && _cursor.isNull(_cursorIndexOfCaptureDateTime) && _cursor.isNull(_cursorIndexOfPositiveRefType) && _cursor.isNull(_cursorIndexOfNegativeRefType) && _cursor.isNull(_cursorIndexOfPosColor) && _cursor.isNull(_cursorIndexOfNegColor) && _cursor.isNull(_cursorIndexOfPosRow) && _cursor.isNull(_cursorIndexOfNegRow) && _cursor.isNull(_cursorIndexOfPosCol) && _cursor.isNull(_cursorIndexOfNegCol) && _cursor.isNull(_cursorIndexOfTolerance))) {
                _tmpSpotPlateCapture = new SpotPlateCapture();
                _tmpSpotPlateCapture.uid = _cursor.getLong(_cursorIndexOfUid);
                _tmpSpotPlateCapture.rows = _cursor.getInt(_cursorIndexOfRows);
                _tmpSpotPlateCapture.cols = _cursor.getInt(_cursorIndexOfCols);
                _tmpSpotPlateCapture.colSpacing = _cursor.getInt(_cursorIndexOfColSpacing);
                _tmpSpotPlateCapture.rowSpacing = _cursor.getInt(_cursorIndexOfRowSpacing);
                _tmpSpotPlateCapture.wellDiameter = _cursor.getInt(_cursorIndexOfWellDiameter);
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfInProgress)) {
                  _tmp = null;
                } else {
                  _tmp = _cursor.getInt(_cursorIndexOfInProgress);
                }
                _tmpSpotPlateCapture.inProgress = _tmp == null ? null : _tmp != 0;
                _tmpSpotPlateCapture.barcode = _cursor.getString(_cursorIndexOfBarcode);
                _tmpSpotPlateCapture.label = _cursor.getString(_cursorIndexOfLabel);
                _tmpSpotPlateCapture.notes = _cursor.getString(_cursorIndexOfNotes);
                final Long _tmp_1;
                if (_cursor.isNull(_cursorIndexOfCaptureDateTime)) {
                  _tmp_1 = null;
                } else {
                  _tmp_1 = _cursor.getLong(_cursorIndexOfCaptureDateTime);
                }
                _tmpSpotPlateCapture.captureDateTime = DateTypeConverter.fromTimestamp(_tmp_1);
                _tmpSpotPlateCapture.positiveRefType = _cursor.getInt(_cursorIndexOfPositiveRefType);
                _tmpSpotPlateCapture.negativeRefType = _cursor.getInt(_cursorIndexOfNegativeRefType);
                _tmpSpotPlateCapture.posColor = _cursor.getInt(_cursorIndexOfPosColor);
                _tmpSpotPlateCapture.negColor = _cursor.getInt(_cursorIndexOfNegColor);
                _tmpSpotPlateCapture.posRow = _cursor.getInt(_cursorIndexOfPosRow);
                _tmpSpotPlateCapture.negRow = _cursor.getInt(_cursorIndexOfNegRow);
                _tmpSpotPlateCapture.posCol = _cursor.getInt(_cursorIndexOfPosCol);
                _tmpSpotPlateCapture.negCol = _cursor.getInt(_cursorIndexOfNegCol);
                _tmpSpotPlateCapture.tolerance = _cursor.getInt(_cursorIndexOfTolerance);
              } else {
                _tmpSpotPlateCapture = null;
              }
              // Falls back to an empty list when the row's uid is NULL or has no entry, same as
              // for the in-progress read.
              ArrayList<SpotWellData> _tmpSpotWellDatasCollection_1 = null;
              if (!_cursor.isNull(_cursorIndexOfUid)) {
                final long _tmpKey_1;
                _tmpKey_1 = _cursor.getLong(_cursorIndexOfUid);
                _tmpSpotWellDatasCollection_1 = _collectionSpotWellDatas.get(_tmpKey_1);
              }
              if (_tmpSpotWellDatasCollection_1 == null) {
                _tmpSpotWellDatasCollection_1 = new ArrayList<SpotWellData>();
              }
              _result = new SpotPlateCaptureWithData();
              _result.spotPlateCapture = _tmpSpotPlateCapture;
              _result.spotWellDatas = _tmpSpotWellDatasCollection_1;
            } else {
              _result = null;
            }
            // Committed only once the wrapper is complete; on an exception the outer finally still
            // ends the transaction.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // LiveData of one plate row by uid without its wells. It watches only spotplatecapture, so
  // changes to well rows alone do not trigger a refresh. Emits null when no row has the id.
  @Override
  public LiveData<SpotPlateCapture> getPlateById(long id) {
    final String _sql = "SELECT * FROM spotplatecapture WHERE uid = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return __db.getInvalidationTracker().createLiveData(new String[]{"spotplatecapture"}, true, new Callable<SpotPlateCapture>() {
      @Override
      public SpotPlateCapture call() throws Exception {
        // The single SELECT runs inside its own transaction; it is marked successful after the row
        // is copied, and the outer finally ends it after the cursor is closed.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfRows = CursorUtil.getColumnIndexOrThrow(_cursor, "rows");
            final int _cursorIndexOfCols = CursorUtil.getColumnIndexOrThrow(_cursor, "cols");
            final int _cursorIndexOfColSpacing = CursorUtil.getColumnIndexOrThrow(_cursor, "col_spacing");
            final int _cursorIndexOfRowSpacing = CursorUtil.getColumnIndexOrThrow(_cursor, "row_spacing");
            final int _cursorIndexOfWellDiameter = CursorUtil.getColumnIndexOrThrow(_cursor, "well_diameter");
            final int _cursorIndexOfInProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "in_progress");
            final int _cursorIndexOfBarcode = CursorUtil.getColumnIndexOrThrow(_cursor, "barcode");
            final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
            final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
            final int _cursorIndexOfCaptureDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "capture_datetime");
            final int _cursorIndexOfPositiveRefType = CursorUtil.getColumnIndexOrThrow(_cursor, "pos_ref_type");
            final int _cursorIndexOfNegativeRefType = CursorUtil.getColumnIndexOrThrow(_cursor, "neg_ref_type");
            final int _cursorIndexOfPosColor = CursorUtil.getColumnIndexOrThrow(_cursor, "posColor");
            final int _cursorIndexOfNegColor = CursorUtil.getColumnIndexOrThrow(_cursor, "negColor");
            final int _cursorIndexOfPosRow = CursorUtil.getColumnIndexOrThrow(_cursor, "posRow");
            final int _cursorIndexOfNegRow = CursorUtil.getColumnIndexOrThrow(_cursor, "negRow");
            final int _cursorIndexOfPosCol = CursorUtil.getColumnIndexOrThrow(_cursor, "posCol");
            final int _cursorIndexOfNegCol = CursorUtil.getColumnIndexOrThrow(_cursor, "negCol");
            final int _cursorIndexOfTolerance = CursorUtil.getColumnIndexOrThrow(_cursor, "tolerance");
            final SpotPlateCapture _result;
            // An empty result, meaning no plate with this uid, leaves _result null, which the
            // LiveData emits as is.
            if(_cursor.moveToFirst()) {
              _result = new SpotPlateCapture();
              _result.uid = _cursor.getLong(_cursorIndexOfUid);
              _result.rows = _cursor.getInt(_cursorIndexOfRows);
              _result.cols = _cursor.getInt(_cursorIndexOfCols);
              _result.colSpacing = _cursor.getInt(_cursorIndexOfColSpacing);
              _result.rowSpacing = _cursor.getInt(_cursorIndexOfRowSpacing);
              _result.wellDiameter = _cursor.getInt(_cursorIndexOfWellDiameter);
              final Integer _tmp;
              if (_cursor.isNull(_cursorIndexOfInProgress)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getInt(_cursorIndexOfInProgress);
              }
              _result.inProgress = _tmp == null ? null : _tmp != 0;
              _result.barcode = _cursor.getString(_cursorIndexOfBarcode);
              _result.label = _cursor.getString(_cursorIndexOfLabel);
              _result.notes = _cursor.getString(_cursorIndexOfNotes);
              final Long _tmp_1;
              if (_cursor.isNull(_cursorIndexOfCaptureDateTime)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getLong(_cursorIndexOfCaptureDateTime);
              }
              _result.captureDateTime = DateTypeConverter.fromTimestamp(_tmp_1);
              _result.positiveRefType = _cursor.getInt(_cursorIndexOfPositiveRefType);
              _result.negativeRefType = _cursor.getInt(_cursorIndexOfNegativeRefType);
              _result.posColor = _cursor.getInt(_cursorIndexOfPosColor);
              _result.negColor = _cursor.getInt(_cursorIndexOfNegColor);
              _result.posRow = _cursor.getInt(_cursorIndexOfPosRow);
              _result.negRow = _cursor.getInt(_cursorIndexOfNegRow);
              _result.posCol = _cursor.getInt(_cursorIndexOfPosCol);
              _result.negCol = _cursor.getInt(_cursorIndexOfNegCol);
              _result.tolerance = _cursor.getInt(_cursorIndexOfTolerance);
            } else {
              _result = null;
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // Releases the statement holding the bound id once the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Loads SpotWellData rows for all keys of _map and appends each one to the list stored under its
  // spotPlateCaptureId. Callers create an empty list for every wanted key before calling; rows
  // whose key has no list are skipped. It writes into the given lists and returns nothing.
  private void __fetchRelationshipSpotWellDataAscomDralezaSpottestanalyserDbModelsSpotWellData(
      final LongSparseArray<ArrayList<SpotWellData>> _map) {
    // No keys means no query at all; the lists stay as they are.
    if (_map.isEmpty()) {
      return;
    }
    // More keys than one statement may bind are copied into chunks, and this method recurses on
    // each chunk. If the limit is 999, 2100 keys go out as chunks of 999, 999 and 102.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // Split the keys into batches that stay within SQLite's bind parameter limit
      LongSparseArray<ArrayList<SpotWellData>> _tmpInnerMap = new LongSparseArray<ArrayList<SpotWellData>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      final int _limit = _map.size();
      int _mapIndex = 0;
      int _tmpIndex = 0;
      while (_mapIndex < _limit) {
        // Chunks hold the same ArrayList values as _map, so rows appended during each recursive
        // call land in the caller's lists.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // A full chunk is queried at once and replaced by a fresh one; _tmpIndex counts entries in
        // the current chunk only.
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipSpotWellDataAscomDralezaSpottestanalyserDbModelsSpotWellData(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<SpotWellData>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Queries the leftover partial chunk, 102 keys in the example above; the check skips an
      // empty chunk when the key count divides evenly.
      if (_tmpIndex > 0) {
        __fetchRelationshipSpotWellDataAscomDralezaSpottestanalyserDbModelsSpotWellData(_tmpInnerMap);
      }
      // Returns here so the oversized map is not also queried as a whole below.
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Names the well columns explicitly; one placeholder per key follows, so three keys give IN
    // (?,?,?).
    _stringBuilder.append("SELECT `spotPlateCaptureId`,`column`,`row`,`wellCenter`,`pixelCount`,`discardedPixelCount`,`avg_r`,`avg_g`,`avg_b`,`avg_r_n`,`avg_g_n`,`avg_b_n`,`avg_sr`,`avg_sg`,`avg_sb`,`avg_h`,`avg_s`,`avg_v`,`wellType` FROM `SpotWellData` WHERE `spotPlateCaptureId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // keyAt walks the sparse array in ascending key order, so keys are bound smallest first; the
    // order does not change which rows match.
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    // There is no ORDER BY, so wells are appended to each list in the order SQLite returns them.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // getColumnIndex returns -1 instead of throwing. If the key column is missing, no row can be
      // matched, and the early return leaves every list empty.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "spotPlateCaptureId");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Every other column is optional too: a field whose column is absent keeps whatever value
      // SpotWellData's constructor gives it.
      final int _cursorIndexOfSpotPlateCaptureId = CursorUtil.getColumnIndex(_cursor, "spotPlateCaptureId");
      final int _cursorIndexOfColumn = CursorUtil.getColumnIndex(_cursor, "column");
      final int _cursorIndexOfRow = CursorUtil.getColumnIndex(_cursor, "row");
      final int _cursorIndexOfWellCenter = CursorUtil.getColumnIndex(_cursor, "wellCenter");
      final int _cursorIndexOfPixelCount = CursorUtil.getColumnIndex(_cursor, "pixelCount");
      final int _cursorIndexOfDiscardedPixelCount = CursorUtil.getColumnIndex(_cursor, "discardedPixelCount");
      final int _cursorIndexOfAvgR = CursorUtil.getColumnIndex(_cursor, "avg_r");
      final int _cursorIndexOfAvgG = CursorUtil.getColumnIndex(_cursor, "avg_g");
      final int _cursorIndexOfAvgB = CursorUtil.getColumnIndex(_cursor, "avg_b");
      final int _cursorIndexOfAvgRN = CursorUtil.getColumnIndex(_cursor, "avg_r_n");
      final int _cursorIndexOfAvgGN = CursorUtil.getColumnIndex(_cursor, "avg_g_n");
      final int _cursorIndexOfAvgBN = CursorUtil.getColumnIndex(_cursor, "avg_b_n");
      final int _cursorIndexOfAvgSr = CursorUtil.getColumnIndex(_cursor, "avg_sr");
      final int _cursorIndexOfAvgSg = CursorUtil.getColumnIndex(_cursor, "avg_sg");
      final int _cursorIndexOfAvgSb = CursorUtil.getColumnIndex(_cursor, "avg_sb");
      final int _cursorIndexOfAvgH = CursorUtil.getColumnIndex(_cursor, "avg_h");
      final int _cursorIndexOfAvgS = CursorUtil.getColumnIndex(_cursor, "avg_s");
      final int _cursorIndexOfAvgV = CursorUtil.getColumnIndex(_cursor, "avg_v");
      final int _cursorIndexOfWellType = CursorUtil.getColumnIndex(_cursor, "wellType");
      while(_cursor.moveToNext()) {
        // Rows with a NULL spotPlateCaptureId, or with a key that has no list in the map, are
        // skipped.
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey;
          _tmpKey = _cursor.getLong(_itemKeyIndex);
          final ArrayList<SpotWellData> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final SpotWellData _item_1;
            _item_1 = new SpotWellData();
            if (_cursorIndexOfSpotPlateCaptureId != -1) {
              _item_1.spotPlateCaptureId = _cursor.getLong(_cursorIndexOfSpotPlateCaptureId);
            }
            if (_cursorIndexOfColumn != -1) {
              _item_1.column = _cursor.getInt(_cursorIndexOfColumn);
            }
            if (_cursorIndexOfRow != -1) {
              _item_1.row = _cursor.getInt(_cursorIndexOfRow);
            }
            if (_cursorIndexOfWellCenter != -1) {
              // wellCenter is stored as text and turned back into a point by
              // PointTypeConverter.fromString.
              _item_1.wellCenter = PointTypeConverter.fromString(_cursor.getString(_cursorIndexOfWellCenter));
            }
            if (_cursorIndexOfPixelCount != -1) {
              _item_1.pixelCount = _cursor.getInt(_cursorIndexOfPixelCount);
            }
            if (_cursorIndexOfDiscardedPixelCount != -1) {
              _item_1.discardedPixelCount = _cursor.getInt(_cursorIndexOfDiscardedPixelCount);
            }
            if (_cursorIndexOfAvgR != -1) {
              // The plain and _n colour averages are read with getInt.
              _item_1.avg_r = _cursor.getInt(_cursorIndexOfAvgR);
            }
            if (_cursorIndexOfAvgG != -1) {
              _item_1.avg_g = _cursor.getInt(_cursorIndexOfAvgG);
            }
            if (_cursorIndexOfAvgB != -1) {
              _item_1.avg_b = _cursor.getInt(_cursorIndexOfAvgB);
            }
            if (_cursorIndexOfAvgRN != -1) {
              _item_1.avg_r_n = _cursor.getInt(_cursorIndexOfAvgRN);
            }
            if (_cursorIndexOfAvgGN != -1) {
              _item_1.avg_g_n = _cursor.getInt(_cursorIndexOfAvgGN);
            }
            if (_cursorIndexOfAvgBN != -1) {
              _item_1.avg_b_n = _cursor.getInt(_cursorIndexOfAvgBN);
            }
            if (_cursorIndexOfAvgSr != -1) {
              // The avg_sr through avg_v averages are read with getFloat rather than getInt.
              _item_1.avg_sr = _cursor.getFloat(_cursorIndexOfAvgSr);
            }
            if (_cursorIndexOfAvgSg != -1) {
              _item_1.avg_sg = _cursor.getFloat(_cursorIndexOfAvgSg);
            }
            if (_cursorIndexOfAvgSb != -1) {
              _item_1.avg_sb = _cursor.getFloat(_cursorIndexOfAvgSb);
            }
            if (_cursorIndexOfAvgH != -1) {
              _item_1.avg_h = _cursor.getFloat(_cursorIndexOfAvgH);
            }
            if (_cursorIndexOfAvgS != -1) {
              _item_1.avg_s = _cursor.getFloat(_cursorIndexOfAvgS);
            }
            if (_cursorIndexOfAvgV != -1) {
              _item_1.avg_v = _cursor.getFloat(_cursorIndexOfAvgV);
            }
            if (_cursorIndexOfWellType != -1) {
              _item_1.wellType = _cursor.getInt(_cursorIndexOfWellType);
            }
            // Appends to the list shared with the caller's map, which is how the wells reach the
            // SpotPlateCaptureWithData built by the caller.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      // Closed in finally, which also covers the early return when the key column is missing.
      _cursor.close();
    }
  }
}
