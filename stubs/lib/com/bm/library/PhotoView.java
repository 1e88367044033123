/*
 * Stand-in for PhotoView (com.bm.library), which no registry here serves, with the members the
 * app calls. It is an ImageView that fits the image in; c0() (enable zooming), the animations
 * from and to an Info and their duration are kept in form: no zoom gesture or animation is drawn,
 * and animaTo's callback runs at once.
 */
package com.bm.library;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** turns zooming on */
    public void c0() {
    }

    public Info getInfo() {
        return new Info(new RectF(getLeft(), getTop(), getRight(), getBottom()));
    }

    public void animaFrom(Info info) {
    }

    public void animaTo(Info info, Runnable completeCallback) {
        if (completeCallback != null) {
            completeCallback.run();
        }
    }

    public void setAnimaDuring(int during) {
    }
}
