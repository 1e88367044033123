/*
 * Lazily builds the single Room database named dkl_database and hands it out. getDatabase uses
 * double-checked locking, with the volatile instance marking that building is done. database is
 * written before instance, so a caller that sees instance set also sees the built database.
 */
package cn.com.dorvotro.logistics.application;

import android.app.Application;

import androidx.room.Room;

import cn.com.dorvotro.logistics.sql.AppDatabase;

public class AppDatabaseHolder {
    private static volatile AppDatabaseHolder instance;
    private static AppDatabase database;

    private AppDatabaseHolder() {

    }


    public static AppDatabase getDatabase(Application application) {
        if (instance == null) {
            synchronized (AppDatabaseHolder.class) {
                if (instance == null) {
                    // The application context is used, so the database holds no activity. The
                    // application argument only matters on the first call.
                    database = Room.databaseBuilder(application.getApplicationContext(), AppDatabase.class, "dkl_database")

                            .build();
                    instance = new AppDatabaseHolder();
                }
            }
        }


        return database;

    }
}
