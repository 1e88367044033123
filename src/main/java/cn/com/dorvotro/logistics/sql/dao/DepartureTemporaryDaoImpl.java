/*
 * Reads and writes SyncRecord rows of DepartureTemporaryTable through Room's SupportSQLite layer,
 * keyed on the waybill_id column. The constructor builds three statement adapters. Their SQL text
 * and bind order fix which SyncRecord field goes to which numbered placeholder, so changing a
 * column means editing the query, the bind methods and the cursor mapping in findByWaybillId
 * together. insert, update and delete each run one adapter inside their own transaction, so a
 * thrown error rolls the write back. findByWaybillId binds its argument to a pooled query, reads
 * at most one row into a new SyncRecord, and frees the cursor and the query in a finally block.
 */
package cn.com.dorvotro.logistics.sql.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import cn.com.dorvotro.logistics.sql.entity.SyncRecord;

public final class DepartureTemporaryDaoImpl implements DepartureTemporaryDao {
    /**
     * Shared by the three adapters and the four methods; each write opens and ends its transaction
     * on it.
     */
    private final RoomDatabase database;

    private final EntityInsertionAdapter<SyncRecord> insertionAdapter;

    private final EntityDeletionOrUpdateAdapter<SyncRecord> deletionAdapter;

    private final EntityDeletionOrUpdateAdapter<SyncRecord> updateAdapter;

    public DepartureTemporaryDaoImpl(RoomDatabase database) {
        this.database = database;
        // OR ABORT makes a constraint violation, such as a repeated unique key if the table
        // declares one, throw instead of replacing the row, and insert's transaction then rolls
        // back.
        this.insertionAdapter = new EntityInsertionAdapter<SyncRecord>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `DepartureTemporaryTable` (`waybill_id`,`trans_code`,`real_dispatch_time`,`seal_code`,`create_user`,`create_time`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement,
                                   SyncRecord entity) {
                // A nullable string takes this branch because bindString does not take null; every
                // string field below follows the same pattern.
                if (entity.waybillId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.waybillId);
                }
                if (entity.transCode == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.transCode);
                }
                // Primitive longs can't be null, so they are bound directly; index 3 is
                // real_dispatch_time, the third column named in the INSERT.
                statement.bindLong(3, entity.realDispatchTime);
                if (entity.sealCode == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.sealCode);
                }
                if (entity.createUser == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.createUser);
                }
                statement.bindLong(6, entity.createTime);
            }
        };
        // Only waybill_id is bound, so every other field of the passed record is ignored and all
        // rows with that id are removed.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<SyncRecord>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `DepartureTemporaryTable` WHERE `waybill_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement,
                                   SyncRecord entity) {
                if (entity.waybillId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.waybillId);
                }
            }
        };
        // waybill_id is both set and matched, so this update never moves a row to a new key; every
        // other column is overwritten from the record, nulls included. For a record with waybillId
        // W1, placeholders 1 and 7 both receive W1.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<SyncRecord>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `DepartureTemporaryTable` SET `waybill_id` = ?,`trans_code` = ?,`real_dispatch_time` = ?,`seal_code` = ?,`create_user` = ?,`create_time` = ? WHERE `waybill_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement,
                                   SyncRecord entity) {
                if (entity.waybillId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.waybillId);
                }
                if (entity.transCode == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.transCode);
                }
                statement.bindLong(3, entity.realDispatchTime);
                if (entity.sealCode == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.sealCode);
                }
                if (entity.createUser == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.createUser);
                }
                statement.bindLong(6, entity.createTime);
                // key for the WHERE clause
                if (entity.waybillId == null) {
                    // A null id is bound as NULL, and `= NULL` is never true in SQL, so an update
                    // with a null id changes no row.
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.waybillId);
                }
            }
        };
    }

    /**
     * Returns the first row whose waybill_id equals the argument, or null when none match; any
     * further matching rows are ignored. A null argument is bound as NULL, which `=` never
     * matches, so the result is then null.
     */
    @Override
    public SyncRecord findByWaybillId(String waybillId) {
        final String sql = "SELECT * FROM DepartureTemporaryTable WHERE waybill_id = ? ";
        // Borrows a query object from Room's pool with room for one argument; the finally block
        // releases it back.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
        int _argIndex = 1;
        if (waybillId == null) {
            statement.bindNull(_argIndex);
        } else {
            statement.bindString(_argIndex, waybillId);
        }
        // Throws if called inside a suspending transaction, since the read below blocks the
        // calling thread.
        database.assertNotSuspendingTransaction();
        // false asks for the cursor without copying it, and null passes no cancellation signal.
        final Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
            // Columns are looked up by name, so the order in which SELECT * returns them does not
            // matter; a missing column throws before any row is read.
            final int wayBillIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "waybill_id");
            final int transCodeIndex =  CursorUtil.getColumnIndexOrThrow(cursor, "trans_code");
            final int realDispatchTimeIndex =  CursorUtil.getColumnIndexOrThrow(cursor, "real_dispatch_time");
            final int sealCodeIndex =  CursorUtil.getColumnIndexOrThrow(cursor, "seal_code");
            final int createUserIndex =  CursorUtil.getColumnIndexOrThrow(cursor, "create_user");
            final int createTimeIndex =  CursorUtil.getColumnIndexOrThrow(cursor, "create_time");
            final SyncRecord _result;
            // moveToFirst is false on an empty result, which yields null rather than an empty
            // record.
            if(cursor.moveToFirst()) {
                _result = new SyncRecord();
                _result.waybillId = cursor.getString(wayBillIdIndex);
                _result.transCode = cursor.getString(transCodeIndex);
                _result.realDispatchTime = cursor.getLong(realDispatchTimeIndex);
                _result.sealCode = cursor.getString(sealCodeIndex);
                _result.createUser = cursor.getString(createUserIndex);
                _result.createTime = cursor.getLong(createTimeIndex);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Runs on both the return and any exception, so neither the cursor nor the pooled
            // query is left open.
            cursor.close();
            statement.release();
        }
    }

    /**
     * handle's count of deleted rows is dropped, so deleting an id with no row passes silently.
     */
    @Override
    public void delete(SyncRecord syncRecord) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // If handle throws, setTransactionSuccessful is skipped and endTransaction rolls the
            // delete back.
            deletionAdapter.handle(syncRecord);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * As with delete, a record whose id has no row changes nothing and reports nothing, since
     * handle's row count is discarded.
     */
    @Override
    public void update(SyncRecord syncRecord) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            updateAdapter.handle(syncRecord);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insert(SyncRecord syncRecord) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Runs the INSERT OR ABORT once; a conflict throws out of this method after the
            // finally block has rolled the transaction back.
            insertionAdapter.insert(syncRecord);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
