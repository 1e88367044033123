/*
 * Stand-in for MPAndroidChart's value formatter, which no registry here serves, known here only
 * by the obfuscated name the app uses (c.e): f(value) gives the text shown for an axis or point
 * value.
 */
package com.github.mikephil.charting.c;

public abstract class e {
    public abstract String f(float value);
}
