/*
 * Stores one JSON array of dictionary entries in the settings preferences under the key "dict", so
 * it survives restarts. One instance per process is built from the first application passed to
 * getInstance, and later arguments are ignored. cacheDict replaces the whole stored array, and
 * getDictArray parses it back.
 */
package cn.com.dorvotro.logistics.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import cn.com.dorvotro.logistics.entity.SharedPrefNames;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 字典数据缓存（账单状态等），保存在设置里，重启后仍可用
 */
public class DictCache {
    private static DictCache instance;
    private final SharedPreferences prefs;

    private DictCache(Application application) {
        prefs = application.getSharedPreferences(SharedPrefNames.settingPrefsName, Context.MODE_PRIVATE);
    }

    public static synchronized DictCache getInstance(Application application) {
        if (instance == null) {
            instance = new DictCache(application);
        }
        return instance;
    }

    public void cacheDict(JSONArray dict) {
        // commit() writes synchronously, so a getDictArray right after this call already sees the
        // new array.
        prefs.edit().putString("dict", dict.toString()).commit();
    }

    public JSONArray getDictArray() {
        try {
            // A missing key reads as "[]", and text that won't parse also gives an empty array, so
            // callers get no exception either way.
            return new JSONArray(prefs.getString("dict", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
