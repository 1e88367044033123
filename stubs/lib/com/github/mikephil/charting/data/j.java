/*
 * Stand-in for MPAndroidChart's LineData, which no registry here serves, known here only by the
 * obfuscated name the app uses (data.j): e() counts the data sets, d(i) gives one, r() recomputes
 * them after their points changed.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.e.b.f;

import java.util.List;

public class j extends h {

    public j(List<f> dataSets) {
        super(dataSets);
    }

    public int e() {
        return dataSets.size();
    }

    public f d(int index) {
        return dataSets.get(index);
    }

    public void r() {
        for (f set : dataSets) {
            ((LineDataSet) set).S0();
        }
    }
}
