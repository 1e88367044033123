/*
 * Stand-in for JiGuang's JPushInterface (push notifications), which no registry here serves.
 * There is no push server: it keeps the alias and tags that the app sets and logs each call.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import cn.jiguang.api.utils.JCollectionAuth;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class JPushInterface {
    private static final String TAG = "JPushInterface";
    private static final Pattern VALID_TAG = Pattern.compile("[\\p{L}\\p{N}_!@#$&*+=.|]{1,40}");
    private static boolean initialized;
    private static String alias;
    private static Set<String> tags = new HashSet<>();

    public static void init(Context context) {
        initialized = JCollectionAuth.getAuth(context);
        Log.i(TAG, initialized ? "init" : "init refused: no privacy consent");
    }

    /**
     * The sequence is ignored here. The JPush SDK uses it to tag the asynchronous result sent to
     * the app's receiver, which this stub never calls.
     */
    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
        Log.i(TAG, "setAlias " + newAlias);
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
        Log.i(TAG, "deleteAlias");
    }

    public static void setTags(Context context, int sequence, Set<String> newTags) {
        tags = new HashSet<>(newTags);
        Log.i(TAG, "setTags " + newTags);
    }

    public static void cleanTags(Context context, int sequence) {
        tags.clear();
        Log.i(TAG, "cleanTags");
    }

    /**
     * 只保留合法的标签：非空、不超过 40 个字符的字母、数字和 _!@#$&*+=.|
     */
    public static Set<String> filterValidTags(Set<String> tagSet) {
        Set<String> valid = new HashSet<>();
        for (String tag : tagSet) {
            if (tag != null && VALID_TAG.matcher(tag).matches()) {
                valid.add(tag);
            }
        }
        return valid;
    }
}
