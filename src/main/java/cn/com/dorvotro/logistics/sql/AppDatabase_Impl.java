/*
 * Implements AppDatabase by building the SQLite open helper for a version-1 schema of three
 * temporary tables, checking an existing file against that schema, and handing out DAOs. When the
 * helper opens a file, createAllTables builds the tables if the file is new, and onValidateSchema
 * compares the stored tables column by column. onOpen then stores the connection and starts the
 * invalidation tracker before user callbacks run. The tracker watches the same three table names,
 * so writes through the DAOs can reach observers. clearAllTables and both DAO accessors work
 * through this instance, and each accessor builds its DAO at most once.
 */
package cn.com.dorvotro.logistics.sql;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import cn.com.dorvotro.logistics.sql.dao.DepartureTemporaryDao;
import cn.com.dorvotro.logistics.sql.dao.DepartureTemporaryDaoImpl;
import cn.com.dorvotro.logistics.sql.dao.SignForTemporaryDao;
import cn.com.dorvotro.logistics.sql.dao.SignForTemporaryDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Cached DAO, created lazily; volatile so a thread that reads it as non-null also sees a fully
   * constructed object without taking the lock.
   */
  private volatile DepartureTemporaryDao waybillTempDao;

  /**
   * Same lazy cache for the sign-for DAO, guarded by the same monitor as waybillTempDao.
   */
  private volatile SignForTemporaryDao signForDao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views exist in this schema, so both maps stay empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The listed names must match the CREATE TABLE statements exactly; a table left out here would
    // change without observers being notified.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "DepartureTemporaryTable","ReviewInfoTemporaryTable","SignForTemporaryTable");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Schema version 1 is passed to the delegate; the identity hash written into room_master_table
    // below is the same string given to the helper, which compares the two when an existing file
    // is opened.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Runs only for a new database file, and IF NOT EXISTS keeps a rerun from failing;
        // waybill_id is the sole primary key, so a second row with the same id conflicts.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DepartureTemporaryTable` (`waybill_id` TEXT NOT NULL, `trans_code` TEXT, `real_dispatch_time` INTEGER NOT NULL, `seal_code` TEXT, `create_user` TEXT NOT NULL, `create_time` INTEGER NOT NULL, PRIMARY KEY(`waybill_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ReviewInfoTemporaryTable` (`waybill_id` TEXT NOT NULL, `trans_code` TEXT, `seal_code` INTEGER NOT NULL, `good_ban` INTEGER NOT NULL, `good_jian` INTEGER NOT NULL, `mileage` REAL NOT NULL, `bridge_fee` REAL NOT NULL, `park_fee` REAL NOT NULL, `real_dispatch_time` INTEGER NOT NULL, `real_sign_time` INTEGER NOT NULL, `seal_car_img` TEXT, `unseal_car_img` TEXT, `load_car_img` TEXT, `document_img` TEXT, `create_user` TEXT NOT NULL, `create_time` INTEGER NOT NULL, PRIMARY KEY(`waybill_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SignForTemporaryTable` (`waybill_id` TEXT NOT NULL, `good_ban` INTEGER NOT NULL, `good_jian` INTEGER NOT NULL, `mileage` REAL NOT NULL, `bridge_fee` REAL NOT NULL, `park_fee` REAL NOT NULL, `real_dispatch_time` INTEGER NOT NULL, `real_sign_time` INTEGER NOT NULL, `seal_code` TEXT, `seal_car_img` TEXT, `unseal_car_img` TEXT, `load_car_img` TEXT, `bill_one_img` TEXT, `bill_two_img` TEXT, `document_img` TEXT, `create_user` TEXT NOT NULL, `create_time` INTEGER NOT NULL, PRIMARY KEY(`waybill_id`))");
        // room_master_table holds a single row with id 42; INSERT OR REPLACE overwrites that row
        // instead of adding another, so repeated runs still leave one stored hash.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'af399d4b2bf6a3f4e25b3a21fe7f5514')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used for destructive rebuilds: the three data tables are dropped with all their rows,
        // and each registered callback is told afterwards.
        _db.execSQL("DROP TABLE IF EXISTS `DepartureTemporaryTable`");
        _db.execSQL("DROP TABLE IF EXISTS `ReviewInfoTemporaryTable`");
        _db.execSQL("DROP TABLE IF EXISTS `SignForTemporaryTable`");
        // The callback list may be null when none were registered, hence the check before each
        // loop.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs after createAllTables on a new file, so callbacks find the tables already in place.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored and the tracker initialised before the callbacks run, so a
        // callback that queries or observes tables finds both ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops any FTS content-sync triggers before migration steps run.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each table is rebuilt as an expected TableInfo and compared with TableInfo.read of the
        // live file; the first mismatch returns false with both descriptions, and a false result
        // makes the helper throw instead of opening the database.
        final HashMap<String, TableInfo.Column> _columnsDepartureTemporaryTable = new HashMap<String, TableInfo.Column>(6);
        // Arguments are name, declared type, not-null flag, primary-key position and default
        // value: here TEXT, non-null, key position 1, matching PRIMARY KEY(`waybill_id`), while
        // non-key columns use 0.
        _columnsDepartureTemporaryTable.put("waybill_id", new TableInfo.Column("waybill_id", "TEXT", true, 1, null, 1));
        // Nullable TEXT: false matches the missing NOT NULL in the CREATE statement, and changing
        // only one of the two makes validation fail.
        _columnsDepartureTemporaryTable.put("trans_code", new TableInfo.Column("trans_code", "TEXT", false, 0, null, 1));
        _columnsDepartureTemporaryTable.put("real_dispatch_time", new TableInfo.Column("real_dispatch_time", "INTEGER", true, 0, null, 1));
        _columnsDepartureTemporaryTable.put("seal_code", new TableInfo.Column("seal_code", "TEXT", false, 0, null, 1));
        _columnsDepartureTemporaryTable.put("create_user", new TableInfo.Column("create_user", "TEXT", true, 0, null, 1));
        _columnsDepartureTemporaryTable.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, null, 1));
        // No foreign keys or indices are expected for this table.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDepartureTemporaryTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDepartureTemporaryTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDepartureTemporaryTable = new TableInfo("DepartureTemporaryTable", _columnsDepartureTemporaryTable, _foreignKeysDepartureTemporaryTable, _indicesDepartureTemporaryTable);
        final TableInfo _existingDepartureTemporaryTable = TableInfo.read(_db, "DepartureTemporaryTable");
        // TableInfo equality compares name, columns and foreign keys, so a column with another
        // type, nullability or key position fails here.
        if (! _infoDepartureTemporaryTable.equals(_existingDepartureTemporaryTable)) {
          return new RoomOpenHelper.ValidationResult(false, "DepartureTemporaryTable(cn.com.dorvotro.logistics.sql.Entity.DepartureTemporaryEntity).\n"
                  + " Expected:\n" + _infoDepartureTemporaryTable + "\n"
                  + " Found:\n" + _existingDepartureTemporaryTable);
        }
        // Capacity 16 matches the sixteen columns put below; likewise 6 and 17 for the other two
        // tables.
        final HashMap<String, TableInfo.Column> _columnsReviewInfoTemporaryTable = new HashMap<String, TableInfo.Column>(16);
        _columnsReviewInfoTemporaryTable.put("waybill_id", new TableInfo.Column("waybill_id", "TEXT", true, 1, null, 1));
        _columnsReviewInfoTemporaryTable.put("trans_code", new TableInfo.Column("trans_code", "TEXT", false, 0, null, 1));
        // INTEGER and non-null here, while the other two tables declare seal_code as nullable
        // TEXT; the CREATE statement and this check must keep the same difference.
        _columnsReviewInfoTemporaryTable.put("seal_code", new TableInfo.Column("seal_code", "INTEGER", true, 0, null, 1));
        _columnsReviewInfoTemporaryTable.put("good_ban", new TableInfo.Column("good_ban", "INTEGER", true, 0, null, 1));
        _columnsReviewInfoTemporaryTable.put("good_jian", new TableInfo.Column("good_jian", "INTEGER", true, 0, null, 1));
        _columnsReviewInfoTemporaryTable.put("mileage", new TableInfo.Column("mileage", "REAL", true, 0, null, 1));
        _columnsReviewInfoTemporaryTable.put("bridge_fee", new TableInfo.Column("bridge_fee", "REAL", true, 0, null, 1));
        _columnsReviewInfoTemporaryTable.put("park_fee", new TableInfo.Column("park_fee", "REAL", true, 0, null, 1));
        _columnsReviewInfoTemporaryTable.put("real_dispatch_time", new TableInfo.Column("real_dispatch_time", "INTEGER", true, 0, null, 1));
        _columnsReviewInfoTemporaryTable.put("real_sign_time", new TableInfo.Column("real_sign_time", "INTEGER", true, 0, null, 1));
        _columnsReviewInfoTemporaryTable.put("seal_car_img", new TableInfo.Column("seal_car_img", "TEXT", false, 0, null, 1));
        _columnsReviewInfoTemporaryTable.put("unseal_car_img", new TableInfo.Column("unseal_car_img", "TEXT", false, 0, null, 1));
        _columnsReviewInfoTemporaryTable.put("load_car_img", new TableInfo.Column("load_car_img", "TEXT", false, 0, null, 1));
        _columnsReviewInfoTemporaryTable.put("document_img", new TableInfo.Column("document_img", "TEXT", false, 0, null, 1));
        _columnsReviewInfoTemporaryTable.put("create_user", new TableInfo.Column("create_user", "TEXT", true, 0, null, 1));
        _columnsReviewInfoTemporaryTable.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReviewInfoTemporaryTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReviewInfoTemporaryTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReviewInfoTemporaryTable = new TableInfo("ReviewInfoTemporaryTable", _columnsReviewInfoTemporaryTable, _foreignKeysReviewInfoTemporaryTable, _indicesReviewInfoTemporaryTable);
        final TableInfo _existingReviewInfoTemporaryTable = TableInfo.read(_db, "ReviewInfoTemporaryTable");
        if (! _infoReviewInfoTemporaryTable.equals(_existingReviewInfoTemporaryTable)) {
          return new RoomOpenHelper.ValidationResult(false, "ReviewInfoTemporaryTable(cn.com.dorvotro.logistics.sql.Entity.ReviewInfoTemporaryEntity).\n"
                  + " Expected:\n" + _infoReviewInfoTemporaryTable + "\n"
                  + " Found:\n" + _existingReviewInfoTemporaryTable);
        }
        // SignForTemporaryTable is checked last, so getting past it means all three tables
        // matched.
        final HashMap<String, TableInfo.Column> _columnsSignForTemporaryTable = new HashMap<String, TableInfo.Column>(17);
        _columnsSignForTemporaryTable.put("waybill_id", new TableInfo.Column("waybill_id", "TEXT", true, 1, null, 1));
        _columnsSignForTemporaryTable.put("good_ban", new TableInfo.Column("good_ban", "INTEGER", true, 0, null, 1));
        _columnsSignForTemporaryTable.put("good_jian", new TableInfo.Column("good_jian", "INTEGER", true, 0, null, 1));
        _columnsSignForTemporaryTable.put("mileage", new TableInfo.Column("mileage", "REAL", true, 0, null, 1));
        _columnsSignForTemporaryTable.put("bridge_fee", new TableInfo.Column("bridge_fee", "REAL", true, 0, null, 1));
        _columnsSignForTemporaryTable.put("park_fee", new TableInfo.Column("park_fee", "REAL", true, 0, null, 1));
        _columnsSignForTemporaryTable.put("real_dispatch_time", new TableInfo.Column("real_dispatch_time", "INTEGER", true, 0, null, 1));
        _columnsSignForTemporaryTable.put("real_sign_time", new TableInfo.Column("real_sign_time", "INTEGER", true, 0, null, 1));
        _columnsSignForTemporaryTable.put("seal_code", new TableInfo.Column("seal_code", "TEXT", false, 0, null, 1));
        _columnsSignForTemporaryTable.put("seal_car_img", new TableInfo.Column("seal_car_img", "TEXT", false, 0, null, 1));
        _columnsSignForTemporaryTable.put("unseal_car_img", new TableInfo.Column("unseal_car_img", "TEXT", false, 0, null, 1));
        _columnsSignForTemporaryTable.put("load_car_img", new TableInfo.Column("load_car_img", "TEXT", false, 0, null, 1));
        _columnsSignForTemporaryTable.put("bill_one_img", new TableInfo.Column("bill_one_img", "TEXT", false, 0, null, 1));
        _columnsSignForTemporaryTable.put("bill_two_img", new TableInfo.Column("bill_two_img", "TEXT", false, 0, null, 1));
        _columnsSignForTemporaryTable.put("document_img", new TableInfo.Column("document_img", "TEXT", false, 0, null, 1));
        _columnsSignForTemporaryTable.put("create_user", new TableInfo.Column("create_user", "TEXT", true, 0, null, 1));
        _columnsSignForTemporaryTable.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSignForTemporaryTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSignForTemporaryTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSignForTemporaryTable = new TableInfo("SignForTemporaryTable", _columnsSignForTemporaryTable, _foreignKeysSignForTemporaryTable, _indicesSignForTemporaryTable);
        final TableInfo _existingSignForTemporaryTable = TableInfo.read(_db, "SignForTemporaryTable");
        if (! _infoSignForTemporaryTable.equals(_existingSignForTemporaryTable)) {
          return new RoomOpenHelper.ValidationResult(false, "SignForTemporaryTable(cn.com.dorvotro.logistics.sql.Entity.SignForTemporaryEntity).\n"
                  + " Expected:\n" + _infoSignForTemporaryTable + "\n"
                  + " Found:\n" + _existingSignForTemporaryTable);
        }
        // Reached only when every table equals its expected shape.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "af399d4b2bf6a3f4e25b3a21fe7f5514", "73987abf14d3e0e9c9ede193ce373267");
    // The helper configuration takes the caller's context, the file name and the callback above;
    // the factory in config chooses which SQLite helper implementation is created.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the database configuration allows main-thread
    // queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes run in one transaction: if any fails, setTransactionSuccessful is
      // skipped and endTransaction in finally rolls the whole clear back.
      super.beginTransaction();
      // DELETE removes rows but keeps the tables and room_master_table, so the schema and its
      // stored hash survive a clear.
      _db.execSQL("DELETE FROM `DepartureTemporaryTable`");
      _db.execSQL("DELETE FROM `ReviewInfoTemporaryTable`");
      _db.execSQL("DELETE FROM `SignForTemporaryTable`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public DepartureTemporaryDao waybillTempDao() {
    // Lock-free fast path once the DAO exists; the second null check inside synchronized stops two
    // threads that both saw null from building two instances.
    if (waybillTempDao != null) {
      return waybillTempDao;
    } else {
      synchronized(this) {
        if(waybillTempDao == null) {
          waybillTempDao = new DepartureTemporaryDaoImpl(this);
        }
        return waybillTempDao;
      }
    }
  }

  @Override
  public SignForTemporaryDao signForDao() {
    // Same double-checked pattern as waybillTempDao, locking on this database object.
    if (signForDao != null) {
      return signForDao;
    } else {
      synchronized(this) {
        if(signForDao == null) {
          signForDao = new SignForTemporaryDaoImpl(this);
        }
        return signForDao;
      }
    }
  }
}
