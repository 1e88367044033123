/*
 * ZXing calls this on every possible result point it finds while decoding. It ignores the point
 * and asks the viewfinder view to redraw. postInvalidate is used because decoding runs on its own
 * thread.
 */
package cn.com.dorvotro.simplezxing.view;

import android.view.View;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * 解码时每找到一个可能的定位点就让取景框重画
 */
public final class ViewfinderCallback implements ResultPointCallback {
    private final View viewfinderView;

    public ViewfinderCallback(View viewfinderView) {
        this.viewfinderView = viewfinderView;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        viewfinderView.postInvalidate();
    }
}
