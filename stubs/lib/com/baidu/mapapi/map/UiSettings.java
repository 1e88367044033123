/*
 * Stand-in for the Baidu map SDK's UiSettings, which no registry here serves.
 */
package com.baidu.mapapi.map;

public class UiSettings {

    public void setRotateGesturesEnabled(boolean enabled) {
    }
}
