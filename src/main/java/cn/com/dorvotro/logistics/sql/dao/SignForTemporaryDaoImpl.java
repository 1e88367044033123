/*
 * Stores and retrieves FeeRecord rows of SignForTemporaryTable, keyed on waybill_id, through
 * Room's SupportSQLite layer. The constructor prepares three statement adapters whose SQL text and
 * bind indices fix how the 17 columns they name map to record fields. Adding or renaming a column
 * therefore means editing the queries, both bind methods and the cursor mapping in findByWaybillId
 * together. insert, update and delete each wrap one adapter call in their own transaction, so a
 * failure rolls back. findByWaybillId reads at most one row into a new FeeRecord and frees its
 * cursor and pooled query in a finally block. All four public methods block the calling thread.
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

import cn.com.dorvotro.logistics.sql.entity.FeeRecord;

public final class SignForTemporaryDaoImpl implements SignForTemporaryDao {
    /**
     * Shared by the three adapters and the four methods; every transaction here begins and ends on
     * it.
     */
    private final RoomDatabase database;

    /**
     * Writes one full row; placeholder n takes the nth column named in its INSERT.
     */
    private final EntityInsertionAdapter<FeeRecord> insertionAdapter;

    /**
     * Matches rows by waybill_id alone.
     */
    private final EntityDeletionOrUpdateAdapter<FeeRecord> deletionAdapter;

    /**
     * Rewrites all 17 columns of the row whose waybill_id matches, so it binds 18 values.
     */
    private final EntityDeletionOrUpdateAdapter<FeeRecord> updateAdapter;

    public SignForTemporaryDaoImpl(RoomDatabase database) {
        this.database = database;
        // OR ABORT turns a constraint violation, such as a duplicate key if the table declares
        // one, into a thrown exception rather than a replace, and insert's transaction is then
        // rolled back.
        this.insertionAdapter = new EntityInsertionAdapter<FeeRecord>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `SignForTemporaryTable` (`waybill_id`,`good_ban`,`good_jian`,`mileage`,`bridge_fee`,`park_fee`,`real_dispatch_time`,`real_sign_time`,`seal_code`,`seal_car_img`,`unseal_car_img`,`load_car_img`,`bill_one_img`,`bill_two_img`,`document_img`,`create_user`,`create_time`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement,
                                   FeeRecord entity) {
                // A null id is stored as SQL NULL; string fields need this branch because
                // bindString does not take null.
                if (entity.waybillId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.waybillId);
                }
                // good_ban and good_jian are bound with bindLong, which widens them, and read back
                // with getInt in findByWaybillId.
                statement.bindLong(2, entity.goodBan);
                statement.bindLong(3, entity.goodJian);
                // mileage and both fees are bound as doubles and come back through getDouble.
                statement.bindDouble(4, entity.mileage);
                statement.bindDouble(5, entity.bridgeFee);
                statement.bindDouble(6, entity.parkFee);
                // The two times are longs bound as integers; nothing here converts them, so their
                // unit is whatever the caller stores.
                statement.bindLong(7, entity.realDispatchTime);
                statement.bindLong(8, entity.realSignTime);
                // Indices 9 to 16 are the nullable strings, each bound as NULL or as text in the
                // INSERT's column order.
                if (entity.sealCode == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.sealCode);
                }
                // The image columns are bound as text, not as blobs; a null field stays NULL in
                // the row.
                if (entity.sealCarImg == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.sealCarImg);
                }
                if (entity.unsealCarImg == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, entity.unsealCarImg);
                }
                if (entity.loadCarImg == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, entity.loadCarImg);
                }
                if (entity.billOneImg == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, entity.billOneImg);
                }
                if (entity.billTwoImg == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, entity.billTwoImg);
                }
                if (entity.documentImg == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, entity.documentImg);
                }
                if (entity.createUser == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, entity.createUser);
                }
                // create_time is last at index 17, matching the 17th entry of the VALUES list; any
                // mismatch between bind indices and that list breaks the mapping.
                statement.bindLong(17, entity.createTime);
            }
        };
        // Only the id is bound, so every other field of the passed record is ignored and all rows
        // with that id are removed.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<FeeRecord>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `SignForTemporaryTable` WHERE `waybill_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement,
                                   FeeRecord entity) {
                if (entity.waybillId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.waybillId);
                }
            }
        };
        // The SET list repeats all 17 columns and overwrites each one from the record, nulls
        // included, so a partly filled record erases stored values.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<FeeRecord>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `SignForTemporaryTable` SET `waybill_id` = ?,`good_ban` = ?,`good_jian` = ?,`mileage` = ?,`bridge_fee` = ?,`park_fee` = ?,`real_dispatch_time` = ?,`real_sign_time` = ?,`seal_code` = ?,`seal_car_img` = ?,`unseal_car_img` = ?,`load_car_img` = ?,`bill_one_img` = ?,`bill_two_img` = ?,`document_img` = ?,`create_user` = ?,`create_time` = ? WHERE `waybill_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement,
                                   FeeRecord entity) {
                // Index 1 and index 18 get the same id, so waybill_id is rewritten with its own
                // value and this update can't move a row to a new key.
                if (entity.waybillId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.waybillId);
                }
                statement.bindLong(2, entity.goodBan);
                statement.bindLong(3, entity.goodJian);
                statement.bindDouble(4, entity.mileage);
                statement.bindDouble(5, entity.bridgeFee);
                statement.bindDouble(6, entity.parkFee);
                statement.bindLong(7, entity.realDispatchTime);
                statement.bindLong(8, entity.realSignTime);
                if (entity.sealCode == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.sealCode);
                }
                if (entity.sealCarImg == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.sealCarImg);
                }
                if (entity.unsealCarImg == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, entity.unsealCarImg);
                }
                if (entity.loadCarImg == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, entity.loadCarImg);
                }
                if (entity.billOneImg == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, entity.billOneImg);
                }
                if (entity.billTwoImg == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, entity.billTwoImg);
                }
                if (entity.documentImg == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, entity.documentImg);
                }
                if (entity.createUser == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, entity.createUser);
                }
                statement.bindLong(17, entity.createTime);
                // key for the WHERE clause
                if (entity.waybillId == null) {
                    // Binding NULL here makes the WHERE never true, so an update with a null id
                    // changes no row.
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, entity.waybillId);
                }
            }
        };
    }

    /**
     * Returns the first row with this waybill_id, or null when none match. A null argument is
     * bound as NULL and so matches nothing.
     */
    @Override
    public FeeRecord findByWaybillId(String waybillId) {
        final String sql = "SELECT * FROM SignForTemporaryTable WHERE waybill_id = ?";
        // Borrows a pooled query with room for one argument; the release in the finally block
        // gives it back.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
        int _argIndex = 1;
        if (waybillId == null) {
            statement.bindNull(_argIndex);
        } else {
            statement.bindString(_argIndex, waybillId);
        }
        // Fails fast when called inside a suspending transaction, because this read blocks the
        // thread.
        database.assertNotSuspendingTransaction();
        // false asks for the cursor without copying it, and null passes no cancellation signal.
        final Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
            // Indices are looked up by column name, so the SELECT * column order need not match
            // the field order; a missing column throws before any row is read.
            final int _cursorIndexOfWaybillId = CursorUtil.getColumnIndexOrThrow(cursor, "waybill_id");
            final int _cursorIndexOfGoodBan = CursorUtil.getColumnIndexOrThrow(cursor, "good_ban");
            final int _cursorIndexOfGoodJian = CursorUtil.getColumnIndexOrThrow(cursor, "good_jian");
            final int _cursorIndexOfMileage = CursorUtil.getColumnIndexOrThrow(cursor, "mileage");
            final int _cursorIndexOfBridgeFee = CursorUtil.getColumnIndexOrThrow(cursor, "bridge_fee");
            final int _cursorIndexOfParkFee = CursorUtil.getColumnIndexOrThrow(cursor, "park_fee");
            final int _cursorIndexOfRealDispatchTime = CursorUtil.getColumnIndexOrThrow(cursor, "real_dispatch_time");
            final int _cursorIndexOfRealSignTime = CursorUtil.getColumnIndexOrThrow(cursor, "real_sign_time");
            final int _cursorIndexOfSealCode = CursorUtil.getColumnIndexOrThrow(cursor, "seal_code");
            final int _cursorIndexOfSealCarImg = CursorUtil.getColumnIndexOrThrow(cursor, "seal_car_img");
            final int _cursorIndexOfUnsealCarImg = CursorUtil.getColumnIndexOrThrow(cursor, "unseal_car_img");
            final int _cursorIndexOfLoadCarImg = CursorUtil.getColumnIndexOrThrow(cursor, "load_car_img");
            final int _cursorIndexOfBillOneImg = CursorUtil.getColumnIndexOrThrow(cursor, "bill_one_img");
            final int _cursorIndexOfBillTwoImg = CursorUtil.getColumnIndexOrThrow(cursor, "bill_two_img");
            final int _cursorIndexOfDocumentImg = CursorUtil.getColumnIndexOrThrow(cursor, "document_img");
            final int _cursorIndexOfCreateUser = CursorUtil.getColumnIndexOrThrow(cursor, "create_user");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(cursor, "create_time");
            final FeeRecord _result;
            // Only the first row is read; an empty cursor gives null, not an empty FeeRecord.
            if (cursor.moveToFirst()) {
                _result = new FeeRecord();
                _result.waybillId = cursor.getString(_cursorIndexOfWaybillId);
                // Integer columns come back through getInt and decimal ones through getDouble,
                // mirroring the bindLong and bindDouble calls in the adapters.
                _result.goodBan = cursor.getInt(_cursorIndexOfGoodBan);
                _result.goodJian = cursor.getInt(_cursorIndexOfGoodJian);
                _result.mileage = cursor.getDouble(_cursorIndexOfMileage);
                _result.bridgeFee = cursor.getDouble(_cursorIndexOfBridgeFee);
                _result.parkFee = cursor.getDouble(_cursorIndexOfParkFee);
                _result.realDispatchTime = cursor.getLong(_cursorIndexOfRealDispatchTime);
                _result.realSignTime = cursor.getLong(_cursorIndexOfRealSignTime);
                _result.sealCode = cursor.getString(_cursorIndexOfSealCode);
                _result.sealCarImg = cursor.getString(_cursorIndexOfSealCarImg);
                _result.unsealCarImg = cursor.getString(_cursorIndexOfUnsealCarImg);
                _result.loadCarImg = cursor.getString(_cursorIndexOfLoadCarImg);
                _result.billOneImg = cursor.getString(_cursorIndexOfBillOneImg);
                _result.billTwoImg = cursor.getString(_cursorIndexOfBillTwoImg);
                _result.documentImg = cursor.getString(_cursorIndexOfDocumentImg);
                _result.createUser = cursor.getString(_cursorIndexOfCreateUser);
                _result.createTime = cursor.getLong(_cursorIndexOfCreateTime);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Runs on success and on any exception, so the cursor is closed and the query returned
            // to the pool either way.
            cursor.close();
            statement.release();
        }
    }

    /**
     * handle's count of deleted rows is dropped, so callers can't tell whether the id existed.
     */
    @Override
    public void delete(FeeRecord fee) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // If handle throws, setTransactionSuccessful is never reached and endTransaction rolls
            // the delete back.
            deletionAdapter.handle(fee);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Adds one row in its own transaction; on a constraint conflict the exception leaves this
     * method after endTransaction has rolled back.
     */
    @Override
    public void insert(FeeRecord fee) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapter.insert(fee);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Rewrites the row whose id matches; handle's row count is discarded, so an id with no row
     * passes silently.
     */
    @Override
    public void update(FeeRecord fee) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // A failure here skips setTransactionSuccessful, leaving endTransaction to undo the
            // write.
            updateAdapter.handle(fee);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
