/*
 * Stand-in for MPAndroidChart's chart data, which no registry here serves, known here only by the
 * obfuscated name the app uses (data.h): the data sets of a chart and the formatter of the values
 * drawn at their points (s).
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.c.e;
import com.github.mikephil.charting.e.b.f;

import java.util.ArrayList;
import java.util.List;

public class h {
    protected final List<f> dataSets;
    private e valueFormatter;

    public h(List<f> dataSets) {
        this.dataSets = new ArrayList<>(dataSets);
    }

    public void s(e formatter) {
        valueFormatter = formatter;
    }

    public e getValueFormatter() {
        return valueFormatter;
    }

    public List<f> getDataSets() {
        return dataSets;
    }
}
