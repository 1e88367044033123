/*
 * Stand-in for Baidu route search's DrivingRouteLine (com.baidu.mapapi.search.route), which no
 * registry here serves: a driving route, with how many of its metres are congested.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;

public class DrivingRouteLine extends RouteLine {
    private final int congestionDistance;

    public DrivingRouteLine(int distance, int duration, int congestionDistance) {
        super(distance, duration);
        this.congestionDistance = congestionDistance;
    }

    public int getCongestionDistance() {
        return congestionDistance;
    }
}
