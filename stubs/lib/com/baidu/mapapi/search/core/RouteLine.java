/*
 * Stand-in for Baidu route search's RouteLine (com.baidu.mapapi.search.core), which no registry
 * here serves: a found route's length in metres and its duration in seconds.
 */
package com.baidu.mapapi.search.core;

public class RouteLine {
    private final int distance;
    private final int duration;

    public RouteLine(int distance, int duration) {
        this.distance = distance;
        this.duration = duration;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }
}
