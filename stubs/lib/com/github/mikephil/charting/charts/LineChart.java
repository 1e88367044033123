/*
 * Stand-in for MPAndroidChart's LineChart, which no registry here serves. It draws the data it is
 * given on a Canvas: a y scale from 0 with grid lines, the x labels from the x axis formatter, each
 * data set's line and points in its colours with the point values from the data's formatter, the
 * legend and the description. A touch highlights the nearest point and shows the marker above it.
 * Members are named as the app calls them: t() = data changed, f(ms) = animate along x (drawn at
 * once here).
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.h;
import com.github.mikephil.charting.e.b.f;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class LineChart extends View {
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private h data;
    private MarkerView marker;
    private boolean drawBorders;
    private boolean touchEnabled = true;
    private Entry highlighted;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawBorders(boolean drawBorders) {
        this.drawBorders = drawBorders;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public h getData() {
        return data;
    }

    public void setData(h data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    public void t() {
        invalidate();
    }

    public void f(int durationMillis) {
        invalidate();
    }

    private float left() {
        return 36 * density;
    }

    private float top() {
        return 24 * density;
    }

    /**
     * An enabled right axis only widens the right margin here, and no labels are drawn for it,
     * while MPAndroidChart labels that axis.
     */
    private float right() {
        return getWidth() - (axisRight.isEnabled() ? 36 : 12) * density;
    }

    private float bottom() {
        return getHeight() - 40 * density;
    }

    private float[] xRange() {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (f set : data.getDataSets()) {
            for (Entry entry : ((LineDataSet) set).getValues()) {
                min = Math.min(min, entry.getX());
                max = Math.max(max, entry.getX());
            }
        }
        if (min > max) {
            return new float[]{0, 1};
        }
        return new float[]{min, max == min ? min + 1 : max};
    }

    private float yMax() {
        float max = 0;
        for (f set : data.getDataSets()) {
            max = Math.max(max, ((LineDataSet) set).getYMax());
        }
        // MPAndroidChart fits the axis to the data's lowest and highest values with a margin. Here
        // the scale always starts at 0 and tops out at the largest y plus a fifth, rounded up, or
        // at 5 when no y is above 0, so negative points fall below the chart's bottom line.
        return max <= 0 ? 5 : (float) Math.ceil(max * 1.2f);
    }

    private float px(Entry entry, float[] range) {
        return left() + (entry.getX() - range[0]) / (range[1] - range[0]) * (right() - left());
    }

    private float py(float y, float yMax) {
        return bottom() - y / yMax * (bottom() - top());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(10 * density);
        paint.setStrokeWidth(1);
        if (data == null) {
            paint.setColor(0xff999999);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float[] range = xRange();
        float yMax = yMax();
        // y scale: five steps from 0
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i <= 5; i++) {
            float value = yMax * i / 5;
            float y = py(value, yMax);
            paint.setColor(0xffe5e5e5);
            canvas.drawLine(left(), y, right(), y, paint);
            paint.setColor(0xff666666);
            canvas.drawText(String.valueOf(Math.round(value)), left() - 4 * density, y + 3 * density, paint);
        }
        paint.setColor(0xff888888);
        canvas.drawLine(left(), bottom(), right(), bottom(), paint);
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(left(), top(), right(), bottom(), paint);
            paint.setStyle(Paint.Style.FILL);
        }
        // x labels at the points of the first data set
        paint.setTextAlign(Paint.Align.CENTER);
        // MPAndroidChart spaces its x labels evenly over the axis range, whereas here one label is
        // drawn at each point of the first data set only.
        if (!data.getDataSets().isEmpty()) {
            float labelY = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? bottom() + 14 * density : top() - 6 * density;
            for (Entry entry : ((LineDataSet) data.getDataSets().get(0)).getValues()) {
                canvas.drawText(xAxis.label(entry.getX()), px(entry, range), labelY, paint);
            }
        }
        for (f item : data.getDataSets()) {
            LineDataSet set = (LineDataSet) item;
            Path path = new Path();
            boolean first = true;
            for (Entry entry : set.getValues()) {
                if (first) {
                    path.moveTo(px(entry, range), py(entry.c(), yMax));
                    first = false;
                } else {
                    path.lineTo(px(entry, range), py(entry.c(), yMax));
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(1);
            for (Entry entry : set.getValues()) {
                float x = px(entry, range), y = py(entry.c(), yMax);
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, 3 * density, paint);
                paint.setColor(0xff333333);
                String text = data.getValueFormatter() != null ? data.getValueFormatter().f(entry.c()) : String.valueOf(entry.c());
                canvas.drawText(text, x, y - 6 * density, paint);
            }
            // Only a vertical highlight line is drawn here, whereas a line data set in
            // MPAndroidChart also draws a horizontal one by default.
            if (highlighted != null && set.getValues().contains(highlighted)) {
                paint.setColor(set.getHighlightColor());
                float x = px(highlighted, range);
                canvas.drawLine(x, top(), x, bottom(), paint);
            }
        }
        // legend and description at the foot
        float footY = getHeight() - 8 * density;
        paint.setTextAlign(Paint.Align.LEFT);
        float legendX = left();
        for (f item : data.getDataSets()) {
            LineDataSet set = (LineDataSet) item;
            paint.setColor(set.getColor());
            canvas.drawRect(legendX, footY - 8 * density, legendX + 8 * density, footY, paint);
            paint.setColor(0xff333333);
            canvas.drawText(set.getLabel(), legendX + 12 * density, footY, paint);
            legendX += paint.measureText(set.getLabel()) + 24 * density;
        }
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setColor(description.getTextColor());
        canvas.drawText(description.getText(), getWidth() - 4 * density, footY, paint);
        if (highlighted != null && marker != null) {
            MPPointF offset = marker.getOffset();
            canvas.save();
            canvas.translate(px(highlighted, range) + offset.x, py(highlighted.c(), yMax) + offset.y);
            marker.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) {
            return false;
        }
        // A touch only moves the highlight, and MPAndroidChart's drag, pinch zoom and double-tap
        // zoom are not done.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            float[] range = xRange();
            Entry nearest = null;
            for (f item : data.getDataSets()) {
                for (Entry entry : ((LineDataSet) item).getValues()) {
                    if (nearest == null || Math.abs(px(entry, range) - event.getX()) < Math.abs(px(nearest, range) - event.getX())) {
                        nearest = entry;
                    }
                }
            }
            highlighted = nearest;
            if (nearest != null && marker != null) {
                marker.refreshContent(nearest, new Highlight(nearest.getX(), nearest.c()));
            }
            invalidate();
        }
        return true;
    }
}
