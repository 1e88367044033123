/*
 * ScrollView that can be pulled past its top and bottom by a density-scaled distance. Each
 * constructor stores the context and computes that distance before the view is used. overScrollBy
 * then substitutes the distance as the vertical over-scroll limit for every scroll.
 */
package cn.com.dorvotro.logistics.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ScrollView;

@SuppressLint("NewApi")
public class BounceScrollView extends ScrollView {
	private Context context;
	private int bounceDistance;

	public BounceScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initBounceDistance();
	}

	public BounceScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initBounceDistance();
	}

	public BounceScrollView(Context context) {
		super(context);
		this.context = context;
		initBounceDistance();
	}

	private void initBounceDistance() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// 转换density
		bounceDistance = (int) (100 * dm.density);
	}

	@SuppressLint("NewApi")
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// During touch drags the deltas are halved, so a 40 px finger move scrolls 20 px and gives
		// a resisting pull. Scrolls not driven by touch keep their full deltas but use the same
		// vertical limit.
		if (isTouchEvent)
			// 控制下面的第二个参数，可以调整拉动的效果
			return super.overScrollBy(deltaX / 2, deltaY / 2, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, this.bounceDistance,
					isTouchEvent);
		else
			return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, this.bounceDistance,
					isTouchEvent);

	}
}
