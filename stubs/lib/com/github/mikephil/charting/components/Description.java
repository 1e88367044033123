/*
 * Stand-in for MPAndroidChart's Description, which no registry here serves: the text drawn in a
 * chart's corner; l() sets it, h() its colour.
 */
package com.github.mikephil.charting.components;

public class Description {
    private String text = "";
    private int textColor = 0xff333333;

    public void l(String text) {
        this.text = text;
    }

    public void h(int color) {
        textColor = color;
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }
}
