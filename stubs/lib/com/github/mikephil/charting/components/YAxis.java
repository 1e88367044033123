/*
 * Stand-in for MPAndroidChart's YAxis, which no registry here serves: g() turns it on or off.
 */
package com.github.mikephil.charting.components;

public class YAxis {
    private boolean enabled = true;

    public void g(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
