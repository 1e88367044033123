/*
 * ViewPager whose paging can be switched off with setScrollable. While it is off, the pager
 * swallows its own touches and never intercepts touches from its children.
 */
package cn.com.dorvotro.logistics.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MyViewPager extends ViewPager {
	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean scrollable = true;

	public MyViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		// Returning true without calling super consumes the touch, so no drag or page change
		// occurs.
		if (scrollable == false) {
			return true;
		}
		return super.onTouchEvent(arg0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		// Never intercepting leaves gestures to the child views while paging is disabled.
		if (scrollable == false) {
			return false;
		}
		return super.onInterceptTouchEvent(arg0);
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

}
