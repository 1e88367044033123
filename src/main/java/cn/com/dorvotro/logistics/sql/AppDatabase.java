/*
 * Declares the Room database type and the two DAO accessors through which callers reach the
 * temporary tables.
 */
package cn.com.dorvotro.logistics.sql;

import androidx.room.RoomDatabase;

import cn.com.dorvotro.logistics.sql.dao.DepartureTemporaryDao;
import cn.com.dorvotro.logistics.sql.dao.SignForTemporaryDao;

public abstract class AppDatabase extends RoomDatabase {

    // 访问DAO的抽象方法
    public abstract DepartureTemporaryDao waybillTempDao();
    public abstract SignForTemporaryDao signForDao();
}
