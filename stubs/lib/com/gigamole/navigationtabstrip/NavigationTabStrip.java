/*
 * Stand-in for NavigationTabStrip (com.gigamole), which no registry here serves. A row of titled
 * tabs drawn on a Canvas, the selected one underlined; a tap selects a tab and tells the listener
 * (start, then end of the selection). A ViewPager listener is only kept: no pager is attached.
 * The titles come from setTitles or from the layout's android:entries (a string array).
 */
package com.gigamole.navigationtabstrip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class NavigationTabStrip extends View {

    public interface OnTabStripSelectedIndexListener {
        void onStartTabSelected(String title, int index);

        void onEndTabSelected(String title, int index);
    }

    private String[] titles = new String[0];
    private int tabIndex;
    private OnTabStripSelectedIndexListener listener;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NavigationTabStrip(Context context) {
        this(context, null);
    }

    public NavigationTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        int entries = attrs == null ? 0 : attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "entries", 0);
        if (entries != 0) {
            titles = getResources().getStringArray(entries);
        }
    }

    public void setTitles(String... titles) {
        this.titles = titles;
        invalidate();
    }

    public void setOnTabStripSelectedIndexListener(OnTabStripSelectedIndexListener listener) {
        this.listener = listener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /** selects a tab; the listener hears of it when the selection changes */
    public void setTabIndex(int index) {
        if (index < 0 || index >= Math.max(titles.length, 1) || index == tabIndex) {
            return;
        }
        String title = index < titles.length ? titles[index] : "";
        if (listener != null) {
            listener.onStartTabSelected(title, index);
        }
        tabIndex = index;
        invalidate();
        if (listener != null) {
            listener.onEndTabSelected(title, index);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && titles.length > 0 && getWidth() > 0) {
            setTabIndex((int) (event.getX() / (getWidth() / (float) titles.length)));
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titles.length == 0) {
            return;
        }
        float cell = getWidth() / (float) titles.length;
        float baseline = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        for (int i = 0; i < titles.length; i++) {
            paint.setColor(i == tabIndex ? Color.rgb(0x2F, 0x80, 0xED) : Color.rgb(0x66, 0x66, 0x66));
            canvas.drawText(titles[i], cell * i + cell / 2f, baseline, paint);
        }
        paint.setColor(Color.rgb(0x2F, 0x80, 0xED));
        canvas.drawRect(cell * tabIndex, getHeight() - 3 * getResources().getDisplayMetrics().density,
                cell * (tabIndex + 1), getHeight(), paint);
    }
}
