/*
 * Stand-in for MPAndroidChart's XAxis, which no registry here serves: where the axis is drawn
 * (J) and the formatter of its labels (F).
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.c.e;

public class XAxis {

    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;
    private e formatter;

    public void J(XAxisPosition position) {
        this.position = position;
    }

    public void F(e formatter) {
        this.formatter = formatter;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    /** the label of a value: the formatter's text, or the value itself */
    public String label(float value) {
        return formatter != null ? formatter.f(value) : String.valueOf((int) value);
    }
}
