/*
 * Implements SpotPlateCaptureDB. createOpenHelper wraps a RoomOpenHelper delegate that creates,
 * drops, opens and validates the two tables, then hands it to the configured SQLite helper
 * factory. createInvalidationTracker names the same two tables so change observers can be
 * notified. clearAllTables empties both tables in one transaction with foreign-key checks deferred
 * or switched off. Both DAO accessors build their DAO lazily and cache it, locking on this
 * instance; onOpen stores the connection in mDatabase, and every lifecycle hook forwards to any
 * registered mCallbacks.
 */
package com.draleza.spottestanalyser.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.draleza.spottestanalyser.db.daos.SpotPlateCaptureDAO;
import com.draleza.spottestanalyser.db.daos.SpotPlateCaptureDAO_Impl;
import com.draleza.spottestanalyser.db.daos.SpotWellDataDAO;
import com.draleza.spottestanalyser.db.daos.SpotWellDataDAO_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class SpotPlateCaptureDB_Impl extends SpotPlateCaptureDB {
  /**
   * Volatile so the unlocked read in spotPlateCaptureDao sees a DAO that was fully constructed
   * under the lock by another thread.
   */
  private volatile SpotPlateCaptureDAO _spotPlateCaptureDAO;

  private volatile SpotWellDataDAO _spotWellDataDAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper compares the first hash string passed after the delegate with the value
    // stored in room_master_table to decide whether the on-disk schema matches this one.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // in_progress, barcode, label, notes and capture_datetime lack NOT NULL, so they may hold
        // nulls; onValidateSchema must mark exactly these as nullable, or validation fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SpotPlateCapture` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `rows` INTEGER NOT NULL, `cols` INTEGER NOT NULL, `col_spacing` INTEGER NOT NULL, `row_spacing` INTEGER NOT NULL, `well_diameter` INTEGER NOT NULL, `in_progress` INTEGER, `barcode` TEXT, `label` TEXT, `notes` TEXT, `capture_datetime` INTEGER, `pos_ref_type` INTEGER NOT NULL, `neg_ref_type` INTEGER NOT NULL, `posColor` INTEGER NOT NULL, `negColor` INTEGER NOT NULL, `posRow` INTEGER NOT NULL, `negRow` INTEGER NOT NULL, `posCol` INTEGER NOT NULL, `negCol` INTEGER NOT NULL, `tolerance` INTEGER NOT NULL)");
        // The composite key allows one row per (capture, row, column) well, so inserting the same
        // well twice for a capture violates it. ON DELETE CASCADE removes a capture's wells with
        // it, but only while foreign keys are enabled, which onOpen does.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SpotWellData` (`spotPlateCaptureId` INTEGER NOT NULL, `column` INTEGER NOT NULL, `row` INTEGER NOT NULL, `wellCenter` TEXT, `pixelCount` INTEGER NOT NULL, `discardedPixelCount` INTEGER NOT NULL, `avg_r` INTEGER NOT NULL, `avg_g` INTEGER NOT NULL, `avg_b` INTEGER NOT NULL, `avg_r_n` INTEGER NOT NULL, `avg_g_n` INTEGER NOT NULL, `avg_b_n` INTEGER NOT NULL, `avg_sr` REAL NOT NULL, `avg_sg` REAL NOT NULL, `avg_sb` REAL NOT NULL, `avg_h` REAL NOT NULL, `avg_s` REAL NOT NULL, `avg_v` REAL NOT NULL, `wellType` INTEGER NOT NULL, PRIMARY KEY(`spotPlateCaptureId`, `row`, `column`), FOREIGN KEY(`spotPlateCaptureId`) REFERENCES `SpotPlateCapture`(`uid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row id 42 holds the identity hash; it must match the hash passed to RoomOpenHelper, or
        // the schema is treated as changed on the next open.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cf9deb2e75afd38050c9c2b69b6a69f7')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used when schema changes are handled destructively; callbacks are told only after both
        // tables are gone.
        _db.execSQL("DROP TABLE IF EXISTS `SpotPlateCapture`");
        _db.execSQL("DROP TABLE IF EXISTS `SpotWellData`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // SQLite enforces foreign keys per connection and leaves them off by default, so without
        // this the cascade from SpotPlateCapture to SpotWellData would not run.
        _db.execSQL("PRAGMA foreign_keys = ON");
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes any FTS sync triggers before a migration runs, so they do not act on tables
        // while those tables are being changed.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected schema: each TableInfo.Column takes name, affinity, notNull and a 1-based
        // primary-key position, where 0 means the column is not part of the key. The capacity 20
        // equals the column count.
        final HashMap<String, TableInfo.Column> _columnsSpotPlateCapture = new HashMap<String, TableInfo.Column>(20);
        _columnsSpotPlateCapture.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpotPlateCapture.put("rows", new TableInfo.Column("rows", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpotPlateCapture.put("cols", new TableInfo.Column("cols", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpotPlateCapture.put("col_spacing", new TableInfo.Column("col_spacing", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpotPlateCapture.put("row_spacing", new TableInfo.Column("row_spacing", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpotPlateCapture.put("well_diameter", new TableInfo.Column("well_diameter", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpotPlateCapture.put("in_progress", new TableInfo.Column("in_progress", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpotPlateCapture.put("barcode", new TableInfo.Column("barcode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpotPlateCapture.put("label", new TableInfo.Column("label", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpotPlateCapture.put("notes", new TableInfo.Column("notes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpotPlateCapture.put("capture_datetime", new TableInfo.Column("capture_datetime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpotPlateCapture.put("pos_ref_type", new TableInfo.Column("pos_ref_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpotPlateCapture.put("neg_ref_type", new TableInfo.Column("neg_ref_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpotPlateCapture.put("posColor", new TableInfo.Column("posColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpotPlateCapture.put("negColor", new TableInfo.Column("negColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpotPlateCapture.put("posRow", new TableInfo.Column("posRow", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpotPlateCapture.put("negRow", new TableInfo.Column("negRow", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpotPlateCapture.put("posCol", new TableInfo.Column("posCol", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpotPlateCapture.put("negCol", new TableInfo.Column("negCol", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpotPlateCapture.put("tolerance", new TableInfo.Column("tolerance", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSpotPlateCapture = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSpotPlateCapture = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSpotPlateCapture = new TableInfo("SpotPlateCapture", _columnsSpotPlateCapture, _foreignKeysSpotPlateCapture, _indicesSpotPlateCapture);
        final TableInfo _existingSpotPlateCapture = TableInfo.read(_db, "SpotPlateCapture");
        // Returns on the first mismatch with the expected and found descriptions, so SpotWellData
        // is not checked when SpotPlateCapture already differs.
        if (! _infoSpotPlateCapture.equals(_existingSpotPlateCapture)) {
          return new RoomOpenHelper.ValidationResult(false, "SpotPlateCapture(com.draleza.spottestanalyser.db.models.SpotPlateCapture).\n"
                  + " Expected:\n" + _infoSpotPlateCapture + "\n"
                  + " Found:\n" + _existingSpotPlateCapture);
        }
        final HashMap<String, TableInfo.Column> _columnsSpotWellData = new HashMap<String, TableInfo.Column>(19);
        // The key positions are spotPlateCaptureId 1, row 2 and column 3, following the PRIMARY
        // KEY clause; the order of the put calls does not matter, only these positions do.
        _columnsSpotWellData.put("spotPlateCaptureId", new TableInfo.Column("spotPlateCaptureId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpotWellData.put("column", new TableInfo.Column("column", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpotWellData.put("row", new TableInfo.Column("row", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpotWellData.put("wellCenter", new TableInfo.Column("wellCenter", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpotWellData.put("pixelCount", new TableInfo.Column("pixelCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpotWellData.put("discardedPixelCount", new TableInfo.Column("discardedPixelCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpotWellData.put("avg_r", new TableInfo.Column("avg_r", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpotWellData.put("avg_g", new TableInfo.Column("avg_g", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpotWellData.put("avg_b", new TableInfo.Column("avg_b", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpotWellData.put("avg_r_n", new TableInfo.Column("avg_r_n", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpotWellData.put("avg_g_n", new TableInfo.Column("avg_g_n", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpotWellData.put("avg_b_n", new TableInfo.Column("avg_b_n", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpotWellData.put("avg_sr", new TableInfo.Column("avg_sr", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpotWellData.put("avg_sg", new TableInfo.Column("avg_sg", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpotWellData.put("avg_sb", new TableInfo.Column("avg_sb", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpotWellData.put("avg_h", new TableInfo.Column("avg_h", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpotWellData.put("avg_s", new TableInfo.Column("avg_s", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpotWellData.put("avg_v", new TableInfo.Column("avg_v", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpotWellData.put("wellType", new TableInfo.Column("wellType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSpotWellData = new HashSet<TableInfo.ForeignKey>(1);
        // The arguments are the referenced table, the ON DELETE action, the ON UPDATE action, the
        // local columns and the referenced columns, mirroring the FOREIGN KEY clause in
        // createAllTables.
        _foreignKeysSpotWellData.add(new TableInfo.ForeignKey("SpotPlateCapture", "CASCADE", "NO ACTION", Arrays.asList("spotPlateCaptureId"), Arrays.asList("uid")));
        final HashSet<TableInfo.Index> _indicesSpotWellData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSpotWellData = new TableInfo("SpotWellData", _columnsSpotWellData, _foreignKeysSpotWellData, _indicesSpotWellData);
        final TableInfo _existingSpotWellData = TableInfo.read(_db, "SpotWellData");
        if (! _infoSpotWellData.equals(_existingSpotWellData)) {
          return new RoomOpenHelper.ValidationResult(false, "SpotWellData(com.draleza.spottestanalyser.db.models.SpotWellData).\n"
                  + " Expected:\n" + _infoSpotWellData + "\n"
                  + " Found:\n" + _existingSpotWellData);
        }
        // Reached only when both tables match their expected descriptions.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "cf9deb2e75afd38050c9c2b69b6a69f7", "208d3dc7d04ad22307c0cf60b3cf76d0");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory taken from the configuration decides which SQLite implementation backs the
    // helper; this method only supplies the name and the callback.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps are empty and only the two named
    // tables are watched.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "SpotPlateCapture","SpotWellData");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes, checkpoint and VACUUM below
    // block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    final boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // With checks deferred to commit or switched off, deleting parents first cannot fail on
      // SpotWellData rows that still reference them; both tables are empty by the time any check
      // runs.
      _db.execSQL("DELETE FROM `SpotPlateCapture`");
      _db.execSQL("DELETE FROM `SpotWellData`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even when a delete throws; without setTransactionSuccessful having been reached, the
      // transaction rolls back.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // Forces a full write-ahead-log checkpoint; the returned cursor is closed at once because
      // only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when an outer transaction is
      // still open around this call.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SpotPlateCaptureDAO spotPlateCaptureDao() {
    // Fast path without locking once the DAO exists. The second null check inside the lock keeps
    // two racing threads from each creating a DAO.
    if (_spotPlateCaptureDAO != null) {
      return _spotPlateCaptureDAO;
    } else {
      synchronized(this) {
        if(_spotPlateCaptureDAO == null) {
          _spotPlateCaptureDAO = new SpotPlateCaptureDAO_Impl(this);
        }
        return _spotPlateCaptureDAO;
      }
    }
  }

  @Override
  public SpotWellDataDAO spotWellDataDao() {
    // Same lazy creation as spotPlateCaptureDao, sharing the lock on this instance, so the two
    // first calls serialise with each other.
    if (_spotWellDataDAO != null) {
      return _spotWellDataDAO;
    } else {
      synchronized(this) {
        if(_spotWellDataDAO == null) {
          _spotWellDataDAO = new SpotWellDataDAO_Impl(this);
        }
        return _spotWellDataDAO;
      }
    }
  }
}
