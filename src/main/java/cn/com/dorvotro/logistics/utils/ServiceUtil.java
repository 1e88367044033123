/*
 * Starts the location foreground service only when its static isRunning flag is false. It uses
 * startForegroundService from Android 8.0 (O) on and startService before that; when the flag is
 * true, no intent is sent.
 */
package cn.com.dorvotro.logistics.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.com.dorvotro.logistics.service.LocationForegroundService;

/**
 * 定位前台服务：未运行时启动
 */
public class ServiceUtil {
    private static final ServiceUtil instance = new ServiceUtil();

    public static ServiceUtil getInstance() {
        return instance;
    }

    public void ensureRunning(Context context) {
        if (!LocationForegroundService.isRunning) {
            Intent serviceIntent = new Intent(context, LocationForegroundService.class);
            // From O on, the service started here must call startForeground soon after, or the
            // system stops the app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        }
    }
}
