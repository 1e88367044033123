/*
 * A full-screen popup that lets the user start navigation in one of two map apps or cancel. The
 * route arguments passed to the constructor are captured by the click handlers, which hand them to
 * util.startAmapRoute or util.startBaiduRoute and then dismiss the popup. A release above the
 * option panel also dismisses it.
 */
package cn.com.dorvotro.logistics.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.utils.util;

/**
 * 地图选择对话框
 * 
 */
public class MapSelectWindow extends PopupWindow {
	/**
	 * These views are static, so building a second popup rebinds them to the newer instance's
	 * views.
	 */
	public static TextView aMapText;
	public static TextView bdMapText;
	public static TextView cancelText;
	private View contentView;

	@SuppressLint("InflateParams")
	public MapSelectWindow(final Activity activity, final String sourceName, final String destName,
						   final String destAddress) {
		super(activity);

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.map_select_dialog, null);
		aMapText = (TextView) contentView.findViewById(R.id.tvAMap);
		bdMapText = (TextView) contentView.findViewById(R.id.tvBdMap);
		cancelText = (TextView) contentView.findViewById(R.id.tvCancel);

		// The route app is launched before the popup is dismissed; both steps run on every tap
		// with the arguments given at construction.
		aMapText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				util.startAmapRoute(activity, sourceName, destName, destAddress);
				dismiss();
			}
		});

		bdMapText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				util.startBaiduRoute(activity, sourceName, destName, destAddress);
				dismiss();
			}
		});

		cancelText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		setContentView(contentView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		// Focusable lets the popup take touches and the back key while it is shown; the
		// translucent full-screen background provides the dim overlay.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		contentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only an ACTION_UP above the panel's top dismisses the popup. With the panel at
				// y=1400, a release at y=600 closes it and a release inside the panel does not.
				// Every touch is consumed.
				int height = contentView.findViewById(R.id.pop_img_layout)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

}
