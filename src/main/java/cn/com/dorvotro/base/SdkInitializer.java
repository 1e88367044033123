/*
 * Grants the push SDK its data-collection authorization, then starts push for the application.
 */
package cn.com.dorvotro.base;

import android.app.Application;
import android.content.Context;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

/**
 * 用户同意隐私政策后初始化第三方SDK
 */
public class SdkInitializer {

    public void init(Application application, Context context) {
        // Set before init so the SDK starts already authorized.
        JCollectionAuth.setAuth(context, true);
        JPushInterface.init(application);
    }
}
