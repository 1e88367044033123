/*
 * Full-screen confirmation popup that shows a message and a confirm label supplied by the caller.
 * The caller's click listener is attached straight to the confirm text, so the popup does not
 * dismiss itself on confirm. Only cancel, or a release above the panel, closes it from here. Like
 * the other alerts, it is focusable and dims the screen with a translucent background.
 */
package cn.com.dorvotro.logistics.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.dorvotro.logistics.driver.R;

public class AlertDeleteDialogwindow extends PopupWindow {
	private View rootView;
	private TextView messageText;
	private TextView confirmText;
	private TextView cancelText;
	public AlertDeleteDialogwindow(Activity activity, OnClickListener listener, String message, String confirm) {
		super(activity);
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.alert_delete_dialog, null);
		messageText = (TextView) rootView.findViewById(R.id.tvIsDelete);
		confirmText = (TextView) rootView.findViewById(R.id.tvDelete);
		cancelText = (TextView) rootView.findViewById(R.id.tvCancel);
		
		messageText.setText(message);
		confirmText.setText(confirm);

		// The caller's listener receives the confirm view as its argument and must dismiss the
		// popup itself if the popup should close.
		confirmText.setOnClickListener(listener);
		cancelText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// 设置弹出层的宽和高
		setContentView(rootView);
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		setFocusable(true);
		// 实例化一个半透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		setBackgroundDrawable(dw);

		// rootView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		rootView.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// The panel's top in root coordinates is the boundary. With a top of 400, a
				// release at y 150 dismisses the popup, while one at y 500 does not.
				int height = rootView.findViewById(R.id.pop_layout)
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
