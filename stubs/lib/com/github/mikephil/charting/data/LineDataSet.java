/*
 * Stand-in for MPAndroidChart's LineDataSet, which no registry here serves: the points of one
 * line, its label and colours (U0: line, d1: point circles, V0: highlight), in the obfuscated
 * member names the app calls; a1(values) replaces the points, S0() recomputes their range.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.e.b.f;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements f {
    private final String label;
    private List<Entry> values;
    private int color = 0xff4fa3f7;
    private int circleColor = 0xff4fa3f7;
    private int highlightColor = 0xfff5a623;
    private float yMax;

    public LineDataSet(List<Entry> values, String label) {
        this.label = label;
        this.values = values == null ? new ArrayList<Entry>() : values;
        S0();
    }

    public void U0(int color) {
        this.color = color;
    }

    public void d1(int color) {
        circleColor = color;
    }

    public void V0(int color) {
        highlightColor = color;
    }

    public void a1(List<Entry> values) {
        this.values = values;
    }

    public void S0() {
        yMax = 0;
        for (Entry entry : values) {
            yMax = Math.max(yMax, entry.c());
        }
    }

    public List<Entry> getValues() {
        return values;
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public float getYMax() {
        return yMax;
    }
}
