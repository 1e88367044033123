/*
 * Stand-in for MPAndroidChart's line data set interface, which no registry here serves, known
 * here only by the obfuscated name the app uses (e.b.f). LineDataSet is the one kind there is.
 */
package com.github.mikephil.charting.e.b;

public interface f {
}
