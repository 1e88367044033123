/*
 * Stand-in for PhotoView's view-state snapshot (com.bm.library), which no registry here serves:
 * where the image sat on the screen when it was taken.
 */
package com.bm.library;

import android.graphics.RectF;

public class Info {
    final RectF rect;

    Info(RectF rect) {
        this.rect = rect;
    }
}
