/*
 * Implements SpotWellDataDAO on a RoomDatabase with hand-bound SQL. Each insert binds a well's
 * nineteen stored fields in table-column order and turns its centre point into text with
 * PointTypeConverter. Delete matches the composite key of capture id, row and column. The query
 * rebuilds wells from cursor columns looked up by name. Writes run inside a database transaction
 * that commits only if the adapter call returns normally.
 */
package com.draleza.spottestanalyser.db.daos;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.draleza.spottestanalyser.db.models.SpotWellData;
import com.draleza.spottestanalyser.db.typeconverters.PointTypeConverter;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SpotWellDataDAO_Impl implements SpotWellDataDAO {
  // Shared by all three operations; its transaction methods wrap each write.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SpotWellData> __insertionAdapterOfSpotWellData;

  private final EntityDeletionOrUpdateAdapter<SpotWellData> __deletionAdapterOfSpotWellData;

  public SpotWellDataDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSpotWellData = new EntityInsertionAdapter<SpotWellData>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR ABORT makes a row whose (spotPlateCaptureId, row, column) already exists fail
        // with a constraint error; inside insertAll that exception skips setTransactionSuccessful,
        // so the whole batch rolls back.
        return "INSERT OR ABORT INTO `SpotWellData` (`spotPlateCaptureId`,`column`,`row`,`wellCenter`,`pixelCount`,`discardedPixelCount`,`avg_r`,`avg_g`,`avg_b`,`avg_r_n`,`avg_g_n`,`avg_b_n`,`avg_sr`,`avg_sg`,`avg_sb`,`avg_h`,`avg_s`,`avg_v`,`wellType`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SpotWellData value) {
        // Placeholder positions 1 to 19 follow the column list in the INSERT text, so a new table
        // column needs both the list and these indexes changed together.
        stmt.bindLong(1, value.spotPlateCaptureId);
        stmt.bindLong(2, value.column);
        stmt.bindLong(3, value.row);
        final String _tmp = PointTypeConverter.fromPoint(value.wellCenter);
        // A null string from the converter is stored as SQL NULL, which getBySpotPlateId passes
        // back through PointTypeConverter.fromString.
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        stmt.bindLong(5, value.pixelCount);
        stmt.bindLong(6, value.discardedPixelCount);
        stmt.bindLong(7, value.avg_r);
        stmt.bindLong(8, value.avg_g);
        stmt.bindLong(9, value.avg_b);
        stmt.bindLong(10, value.avg_r_n);
        stmt.bindLong(11, value.avg_g_n);
        stmt.bindLong(12, value.avg_b_n);
        // The float averages are widened to double for binding; reading back with getFloat narrows
        // them again.
        stmt.bindDouble(13, value.avg_sr);
        stmt.bindDouble(14, value.avg_sg);
        stmt.bindDouble(15, value.avg_sb);
        stmt.bindDouble(16, value.avg_h);
        stmt.bindDouble(17, value.avg_s);
        stmt.bindDouble(18, value.avg_v);
        stmt.bindLong(19, value.wellType);
      }
    };
    this.__deletionAdapterOfSpotWellData = new EntityDeletionOrUpdateAdapter<SpotWellData>(__db) {
      @Override
      public String createQuery() {
        // The WHERE clause uses the table's composite primary key, so only spotPlateCaptureId, row
        // and column decide which row is deleted; all measured values are ignored.
        return "DELETE FROM `SpotWellData` WHERE `spotPlateCaptureId` = ? AND `row` = ? AND `column` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SpotWellData value) {
        stmt.bindLong(1, value.spotPlateCaptureId);
        // Row is bound before column here, matching this WHERE clause rather than the insert
        // order.
        stmt.bindLong(2, value.row);
        stmt.bindLong(3, value.column);
      }
    };
  }

  @Override
  public void insertAll(final List<SpotWellData> spotWellData) {
    __db.assertNotSuspendingTransaction();
    // Begin, mark successful, end in finally: a thrown exception leaves the transaction unmarked,
    // so endTransaction rolls it back; an empty list commits with no rows.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSpotWellData.insert(spotWellData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final SpotWellData spotWellData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of deleted rows, which is dropped here; deleting a well that is
      // not stored changes nothing.
      __deletionAdapterOfSpotWellData.handle(spotWellData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<SpotWellData> getBySpotPlateId(int spotplateId) {
    final String _sql = "SELECT * FROM spotwelldata WHERE spotPlateCaptureId = ?";
    // The statement comes from Room's shared pool, sized for one argument, and is given back with
    // release in the finally block after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, spotplateId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop; a missing column throws
      // IllegalArgumentException instead of reading wrong data.
      final int _cursorIndexOfSpotPlateCaptureId = CursorUtil.getColumnIndexOrThrow(_cursor, "spotPlateCaptureId");
      final int _cursorIndexOfColumn = CursorUtil.getColumnIndexOrThrow(_cursor, "column");
      final int _cursorIndexOfRow = CursorUtil.getColumnIndexOrThrow(_cursor, "row");
      final int _cursorIndexOfWellCenter = CursorUtil.getColumnIndexOrThrow(_cursor, "wellCenter");
      final int _cursorIndexOfPixelCount = CursorUtil.getColumnIndexOrThrow(_cursor, "pixelCount");
      final int _cursorIndexOfDiscardedPixelCount = CursorUtil.getColumnIndexOrThrow(_cursor, "discardedPixelCount");
      final int _cursorIndexOfAvgR = CursorUtil.getColumnIndexOrThrow(_cursor, "avg_r");
      final int _cursorIndexOfAvgG = CursorUtil.getColumnIndexOrThrow(_cursor, "avg_g");
      final int _cursorIndexOfAvgB = CursorUtil.getColumnIndexOrThrow(_cursor, "avg_b");
      final int _cursorIndexOfAvgRN = CursorUtil.getColumnIndexOrThrow(_cursor, "avg_r_n");
      final int _cursorIndexOfAvgGN = CursorUtil.getColumnIndexOrThrow(_cursor, "avg_g_n");
      final int _cursorIndexOfAvgBN = CursorUtil.getColumnIndexOrThrow(_cursor, "avg_b_n");
      final int _cursorIndexOfAvgSr = CursorUtil.getColumnIndexOrThrow(_cursor, "avg_sr");
      final int _cursorIndexOfAvgSg = CursorUtil.getColumnIndexOrThrow(_cursor, "avg_sg");
      final int _cursorIndexOfAvgSb = CursorUtil.getColumnIndexOrThrow(_cursor, "avg_sb");
      final int _cursorIndexOfAvgH = CursorUtil.getColumnIndexOrThrow(_cursor, "avg_h");
      final int _cursorIndexOfAvgS = CursorUtil.getColumnIndexOrThrow(_cursor, "avg_s");
      final int _cursorIndexOfAvgV = CursorUtil.getColumnIndexOrThrow(_cursor, "avg_v");
      final int _cursorIndexOfWellType = CursorUtil.getColumnIndexOrThrow(_cursor, "wellType");
      final List<SpotWellData> _result = new ArrayList<SpotWellData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SpotWellData _item;
        // The no-argument constructor computes nothing, so wellPixels stays empty and every value
        // comes straight from the stored columns.
        _item = new SpotWellData();
        _item.spotPlateCaptureId = _cursor.getLong(_cursorIndexOfSpotPlateCaptureId);
        _item.column = _cursor.getInt(_cursorIndexOfColumn);
        _item.row = _cursor.getInt(_cursorIndexOfRow);
        final String _tmp;
        // A NULL wellCenter is passed as null to the converter rather than read with getString.
        if (_cursor.isNull(_cursorIndexOfWellCenter)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfWellCenter);
        }
        _item.wellCenter = PointTypeConverter.fromString(_tmp);
        _item.pixelCount = _cursor.getInt(_cursorIndexOfPixelCount);
        _item.discardedPixelCount = _cursor.getInt(_cursorIndexOfDiscardedPixelCount);
        _item.avg_r = _cursor.getInt(_cursorIndexOfAvgR);
        _item.avg_g = _cursor.getInt(_cursorIndexOfAvgG);
        _item.avg_b = _cursor.getInt(_cursorIndexOfAvgB);
        _item.avg_r_n = _cursor.getInt(_cursorIndexOfAvgRN);
        _item.avg_g_n = _cursor.getInt(_cursorIndexOfAvgGN);
        _item.avg_b_n = _cursor.getInt(_cursorIndexOfAvgBN);
        _item.avg_sr = _cursor.getFloat(_cursorIndexOfAvgSr);
        _item.avg_sg = _cursor.getFloat(_cursorIndexOfAvgSg);
        _item.avg_sb = _cursor.getFloat(_cursorIndexOfAvgSb);
        _item.avg_h = _cursor.getFloat(_cursorIndexOfAvgH);
        _item.avg_s = _cursor.getFloat(_cursorIndexOfAvgS);
        _item.avg_v = _cursor.getFloat(_cursorIndexOfAvgV);
        _item.wellType = _cursor.getInt(_cursorIndexOfWellType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
