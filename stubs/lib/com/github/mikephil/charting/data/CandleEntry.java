/*
 * Stand-in for MPAndroidChart's CandleEntry, which no registry here serves: a point with a high
 * value, h(), which it also shows as its y value.
 */
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {
    private final float high;

    public CandleEntry(float x, float high) {
        super(x, high);
        this.high = high;
    }

    public float h() {
        return high;
    }
}
