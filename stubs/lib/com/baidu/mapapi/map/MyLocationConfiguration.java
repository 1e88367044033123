/*
 * Stand-in for the Baidu map SDK's MyLocationConfiguration, which no registry here serves: how the
 * user's location is shown (mode, direction, marker).
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class MyLocationConfiguration {
    public enum LocationMode { NORMAL, FOLLOWING, COMPASS }

    public final LocationMode mode;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, Bitmap marker) {
        this.mode = mode;
    }
}
