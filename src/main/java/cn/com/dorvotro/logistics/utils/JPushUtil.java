/*
 * Sets and clears the JPush alias and tags for this device. setAliasAndTags uses a non-empty user
 * id as the alias and sends a one-tag set, while clearPushSettings deletes the alias and all tags.
 * Every JPush call passes sequence number 1.
 */
package cn.com.dorvotro.logistics.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;

public class JPushUtil {
    public static void clearPushSettings(Context context) {
        JPushInterface.deleteAlias(context, 1);
        JPushInterface.cleanTags(context, 1);
    }

    public static void setAliasAndTags(Context context, String tag, String userId) throws JSONException {
        Set<String> set = new HashSet<>();
        set.add(tag);

        if (TextUtils.isEmpty(userId)) {
            LogUtil.log("set uid failed");
        } else {
            JPushInterface.setAlias(context, 1, userId);
        }

        // The filtered set is only used to decide; the original set is what gets sent.
        Set<String> tmpSet = JPushInterface.filterValidTags(set);
        if (tmpSet != null && !tmpSet.isEmpty()) {
            JPushInterface.setTags(context, 1, set);
        } else {
            LogUtil.log("set tags failed");
        }
    }
}
