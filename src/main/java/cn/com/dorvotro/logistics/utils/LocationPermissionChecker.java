/*
 * Lazily created singleton that checks whether location can be used and opens a screen to fix it.
 * getPermissionState returns -1001 when neither the GPS nor the network provider is enabled;
 * otherwise it returns the ACCESS_FINE_LOCATION check result. checkLocationPermission maps a
 * denied permission (-1) or -2 to HandlePermissonActivity and -1001 to HandleLocServiceActivity,
 * each started in a new task.
 */
package cn.com.dorvotro.logistics.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import cn.com.dorvotro.logistics.driver.HomePage.HandleLocServiceActivity;
import cn.com.dorvotro.logistics.driver.HomePage.HandlePermissonActivity;

/**
 * Description: 位置信息权限检查
 */
public class LocationPermissionChecker {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile LocationPermissionChecker instance;

    private LocationPermissionChecker() {

    }

    public static LocationPermissionChecker getInstance() {
        if (instance == null) {
            synchronized (LocationPermissionChecker.class) {
                if (instance == null) {
                    instance = new LocationPermissionChecker();
                }
            }
        }
        return instance;
    }

    /**
     * 检查GPS服务和位置权限
     */
    public void checkLocationPermission(Context context) {
        int permissionState = getPermissionState(context);
        switch (permissionState) {
            // -1 is PackageManager.PERMISSION_DENIED; it falls through into the -2 case so both
            // open the permission screen, while a granted result of 0 reaches default and does
            // nothing.
            case -1:
                //用户拒绝授权,申请权限
            case -2:
                //开启授权页面
                Intent intent4Permisson = new Intent(context, HandlePermissonActivity.class);
                intent4Permisson.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent4Permisson);
                break;
            case -1001:
                //没有定位服务，开启gps服务
                Intent intent4Gps = new Intent(context, HandleLocServiceActivity.class);
                intent4Gps.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent4Gps);
                break;
            default:
                break;
        }
    }

    public int getPermissionState(Context context) {
        //Location permission
        boolean isLocationServiceEnable = isLocationEnabled(context);
        int state;
        if (isLocationServiceEnable) {
            //获取当前app的定位权限
            state = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            //没有定位服务，开启gps服务
            state = -1001;
        }
        return state;
    }

    /**
     * 判断定位服务是否开启
     *
     * @return true 表示开启
     */
    public boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetWok = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Either provider being enabled counts as location service on.
        return isGpsProvider || isNetWok;
    }
}
