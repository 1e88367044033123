/*
 * Splits clicks by elapsed realtime: one under 1000 ms after the last accepted click goes to
 * onRapidClick, and any other is accepted.
 */
package cn.com.dorvotro.logistics.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * 防重复点击：距上次有效点击不足一秒的点击交给 onRapidClick
 */
public abstract class OneSecondClickListener implements View.OnClickListener {
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Rapid clicks leave lastClickTime alone, so the window counts from the last valid click.
        // For example, clicks at 5000, 5600 and 6100 ms are valid, rapid and valid.
        if (lastClickTime != 0 && now - lastClickTime < 1000) {
            onRapidClick();
        } else {
            lastClickTime = now;
            onValidClick();
        }
    }

    protected abstract void onValidClick();

    protected abstract void onRapidClick();
}
