/*
 * Grid that measures tall enough for all its rows and can send a one-shot broadcast after its next
 * layout. A caller sets the flag with setNeedBroadcast(true). The next onLayout clears the flag
 * and sends the SCROLL_BOTTOM_ACTION intent through the context.
 */
package cn.com.dorvotro.logistics.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在 ScrollView 中的网格：展开全部条目，不自己滚动
 */
public class MyGridView extends GridView {
    private boolean needBroadcast;

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec holds in its 30 size bits. With
        // AT_MOST it lets GridView report the height of every row.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    /** 下次布局后广播 SCROLL_BOTTOM_ACTION，让外层页面滚到底部（新添的图片可见） */
    public void setNeedBroadcast(boolean needBroadcast) {
        this.needBroadcast = needBroadcast;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (needBroadcast) {
            // The flag is cleared before sending, so later layouts send nothing until it is set
            // again.
            needBroadcast = false;
            getContext().sendBroadcast(new Intent("cn.com.dorvotro.logistics.driver.SCROLL_BOTTOM_ACTION"));
        }
    }
}
