/*
 * Gallery that moves exactly one item per fling. The direction comes from comparing where the
 * gesture started and ended, and each step is simulated as a D-pad key press. An internal handler
 * can also auto-advance items every 3 seconds once it receives its first message.
 */
package cn.com.dorvotro.logistics.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class MyGallery extends Gallery {
	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returns true when the gesture ends to the right of where it began, e.g. from x=100 to x=400.
	 */
	public boolean isFlingRight(MotionEvent e1, MotionEvent e2) {
		if (e2.getX() > e1.getX()) { // fRight
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A message with what=1 steps right, or steps left when the last item is selected. Every
	 * message, of any what, schedules another what=1 in 3000 ms, so the cycle keeps itself going.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (getSelectedItemPosition() >= getCount() - 1) {
					onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
				} else {
					onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
				}
			}
			handler.sendEmptyMessageDelayed(1, 3000);
			super.handleMessage(msg);
		};
	};

	/**
	 * A rightward fling maps to DPAD_LEFT, the previous item. Because super.onFling is not called,
	 * the Gallery's own momentum scroll never happens.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (isFlingRight(e1, e2)) {
			onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		} else {
			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
		Log.e("velocity", velocityX + "-----" + velocityY);
		return true;
	}

}
