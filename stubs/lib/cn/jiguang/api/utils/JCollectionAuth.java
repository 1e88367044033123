/*
 * Stand-in for JiGuang's JCollectionAuth (privacy consent switch of the JPush SDK), which no
 * registry here serves. JPushInterface's stand-in reads the switch: without consent it does nothing.
 */
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {
    private static boolean auth;

    public static void setAuth(Context context, boolean enable) {
        auth = enable;
    }

    public static boolean getAuth(Context context) {
        return auth;
    }
}
