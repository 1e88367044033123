/*
 * Stand-in for the Baidu map SDK's MapStatusUpdate, which no registry here serves: a change of
 * the map status, a new status or a new centre.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    private final MapStatus status;
    private final LatLng center;

    MapStatusUpdate(MapStatus status, LatLng center) {
        this.status = status;
        this.center = center;
    }

    MapStatus apply(MapStatus current) {
        return status != null ? status : new MapStatus(center, current.zoom);
    }
}
