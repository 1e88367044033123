/*
 * Opens a prebuilt area database through SQLiteOpenHelper. The constructor resolves the database
 * file before super runs, copying the shipped raw resource into the databases folder when the
 * named file does not exist. onCreate and onUpgrade do nothing, so the schema comes only from the
 * copied file. The query methods take a helper and a table name and share one self-join that adds
 * each row's parent name.
 */
package cn.com.dorvotro.logistics.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 省市区数据库：表（ID, Name, ParentID, IsHot），省的 ParentID 为 "0"。
 * 数据文件随应用放在 res/raw/area.db，首次使用时复制到应用的数据库目录，
 * 其路径记入设置 data_base_url。
 */
public class CityDbHelper extends SQLiteOpenHelper {
    /**
     * File name of the copy inside the databases folder.
     */
    private static final String AREA_DATA = "area.db";

    public CityDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // installAreaData runs as the super argument, so the copy finishes before the helper opens
        // anything, and a copy error surfaces from this constructor.
        super(context, installAreaData(context, name), factory, version);
    }

    /**
     * The name when its file exists; else copies the shipped data file into the databases folder,
     * stores its path as data_base_url and returns that path.
     */
    private static String installAreaData(Context context, String name) {
        // A null or empty name, or a name with no file, falls through to the copy.
        if (!TextUtils.isEmpty(name) && context.getDatabasePath(name).exists()) {
            return name;
        }
        File target = context.getDatabasePath(AREA_DATA);
        // The databases folder may not exist before any database has been opened.
        target.getParentFile().mkdirs();
        try (InputStream in = context.getResources().openRawResource(R.raw.area);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1; try-with-resources closes both streams,
            // even on error.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // A failed copy aborts construction with an unchecked exception.
            throw new IllegalStateException("area data not copied", e);
        }
        // commit writes synchronously, so the path is saved before the constructor returns.
        context.getSharedPreferences(SharedPrefNames.settingPrefsName, Context.MODE_PRIVATE)
                .edit().putString("data_base_url", target.getAbsolutePath()).commit();
        // SQLiteOpenHelper accepts this absolute path as the database name.
        return target.getAbsolutePath();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // the table ships in the data file
    }

    /**
     * A higher version only updates the stored version; the copied data is not replaced.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** 热门城市 */
    public List<Map<String, Object>> queryHotCities(SQLiteOpenHelper helper, String table) {
        // No bound arguments, since the condition is a literal.
        return query(helper, table, "a.IsHot = 1", new String[0]);
    }

    /** 某地区的下级地区，parentId 为 "0" 时为省 */
    public List<Map<String, Object>> queryAreasByParent(SQLiteOpenHelper helper, String table, String parentId) {
        return query(helper, table, "a.ParentID = ?", new String[]{parentId});
    }

    /** 某地区的下级地区中名称含关键字的 */
    public List<Map<String, Object>> searchAreas(SQLiteOpenHelper helper, String table, String keyword, String parentId) {
        // The keyword is wrapped in % for a substring match, e.g. "州" becomes "%州%"; a % or _
        // inside the keyword also acts as a wildcard.
        return query(helper, table, "a.ParentID = ? AND a.Name LIKE ?", new String[]{parentId, "%" + keyword + "%"});
    }

    /** rows of ID, Name and ParentName (the name of the parent area) */
    private List<Map<String, Object>> query(SQLiteOpenHelper helper, String table, String where, String[] args) {
        List<Map<String, Object>> areas = new ArrayList<>();
        // Runs on the helper argument, not on this instance. table is concatenated into the SQL,
        // so it must be an existing table name; the ? placeholders in where are bound from args.
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT a.ID, a.Name, p.Name FROM " + table + " a LEFT JOIN "
                + table + " p ON p.ID = a.ParentID WHERE " + where + " ORDER BY a.ID", args);
        try {
            while (cursor.moveToNext()) {
                Map<String, Object> area = new HashMap<>();
                area.put("ID", cursor.getString(0));
                area.put("Name", cursor.getString(1));
                // Null for areas whose parent id matches no row.
                area.put("ParentName", cursor.getString(2));
                areas.add(area);
            }
        } finally {
            // Closed in finally, even if reading a row throws.
            cursor.close();
        }
        return areas;
    }
}
