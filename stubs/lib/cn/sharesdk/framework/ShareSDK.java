/*
 * Stand-in for MobTech's ShareSDK core, which no registry here serves. There are no platform
 * accounts here: the developer info the app sets per platform is only kept.
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, HashMap<String, Object>> DEV_INFO = new HashMap<>();

    public static void setPlatformDevInfo(String platform, HashMap<String, Object> info) {
        DEV_INFO.put(platform, info);
    }
}
