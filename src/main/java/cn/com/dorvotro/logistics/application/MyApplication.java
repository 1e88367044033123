/*
 * Runs process-wide setup when the application starts, in this order: xUtils, LogUtil, the
 * JCollectionAuth flag, and finally SdkInitializer. The last step runs only when a version_code
 * has been stored in the settings preferences. With nothing stored, as on a fresh install, the SDK
 * step is skipped and only logged.
 */
package cn.com.dorvotro.logistics.application;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import cn.com.dorvotro.base.SdkInitializer;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.utils.LogUtil;
import cn.jiguang.api.utils.JCollectionAuth;

import org.xutils.x;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        //初始化 XUtils
        x.Ext.init(this);
        /**
         * 获取屏幕分辨率,长宽像素
         */
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // LogUtil is set up before the log call below, which the skipped-SDK branch depends on.
        LogUtil.init(getApplicationContext());

        JCollectionAuth.setAuth(this, false);
        SharedPreferences sharedPreferences = getSharedPreferences(SharedPrefNames.settingPrefsName, MODE_PRIVATE);
        int sharedVersionCode = sharedPreferences.getInt("version_code", -1);
        // getInt returns the -1 default when the key was never written, so -1 marks that no
        // version code has been saved yet.
        if (sharedVersionCode == -1) {
            LogUtil.log("初始化SDK已停止");
        } else {
            new SdkInitializer().init(this, getApplicationContext());
        }

    }

}
