/*
 * Writes debug logs tagged with the app package name. init must store a context first; until then
 * getPackageName() throws on null, the exception is swallowed, and messages are silently dropped.
 */
package cn.com.dorvotro.logistics.utils;

import android.content.Context;
import android.util.Log;

public class LogUtil {
    private static boolean debug = true;
    private static Context appContext;

    public static void log(String content) {
        try {
            if (debug) {
                Log.d(appContext.getPackageName(), content);
            }
        } catch (Exception ignored) {
        }
    }

    public static void init(Context context) {
        // Only the first context is kept; later init calls are ignored.
        if (appContext == null) {
            appContext = context;
        }
    }
}
