/*
 * Builds a CityDbHelper for the given database name, always passing null and version 1.
 */
package cn.com.dorvotro.logistics.utils;

import android.content.Context;

public class DbHelperFactory {
    public static CityDbHelper create(Context context, String dbName) {
        return new CityDbHelper(context, dbName, null, 1);
    }
}
