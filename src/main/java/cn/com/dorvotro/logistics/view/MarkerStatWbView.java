/*
 * Chart marker that shows a waybill count for the highlighted entry and is drawn centered above
 * the touched point. The library calls refreshContent before drawing to set the text and getOffset
 * to place the marker.
 */
package cn.com.dorvotro.logistics.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import cn.com.dorvotro.logistics.driver.R;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

@SuppressLint("ViewConstructor")
public class MarkerStatWbView extends MarkerView {

    private final TextView contentText;

    public MarkerStatWbView(Context context, int layoutResource) {
        super(context, layoutResource);
        // this markerview only displays a textview
        contentText = (TextView) findViewById(R.id.tvContent);
    }

    // callbacks everytime the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Candle entries take their number from h() and other entries from c(). Either value is
        // formatted with 0 decimal places, so 12 becomes "共12笔运单".
        if (e instanceof CandleEntry) {
            CandleEntry  ce = (CandleEntry)e;
            contentText.setText("共" +
                    Utils.formatNumber(ce.h(), 0, true) + "笔运单");
        } else {
            contentText.setText("共" + Utils.formatNumber(e.c(), 0, true) + "笔运单");
        }
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {

        // Shifts the marker left by half its width and up by its full height. A 200×80 marker gets
        // an offset of (-100, -80), which puts its bottom center on the point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
