/*
 * Full-screen popup offering three choices: clear the app cache, clear stored pictures, or cancel.
 * The constructor inflates the layout, attaches a click handler to each of the three text views,
 * and then sets up the popup to be focusable, fill the screen and sit over a translucent dark
 * background. Each button handler ends by dismissing the popup. A touch released above the top of
 * the pop_layout panel also dismisses it.
 */
package cn.com.dorvotro.logistics.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import base.http.auth.token.constant.AuthConstants;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.utils.CacheUtils;
import cn.com.dorvotro.logistics.utils.CustomToast;

public class AlertClearCacheDialogWindow extends PopupWindow {
	private View rootView;
	private TextView clearCacheText;
	private TextView clearPictureText;
	private TextView cancelText;
	public AlertClearCacheDialogWindow(final Activity activity) {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.clear_cache_dialog, null);
		TextView tvIsclearcache = (TextView) rootView.findViewById(R.id.tvIsClearCache);
		clearCacheText = (TextView) rootView.findViewById(R.id.tvClearCache);
		clearPictureText = (TextView) rootView.findViewById(R.id.tvClearPictur);
		cancelText = (TextView) rootView.findViewById(R.id.tvCancel);

		clearCacheText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cache is cleared first, so the size read back afterwards reflects the
				// emptied state. If reading the size fails, the error is only printed, and the
				// toast and dismiss still run.
				CacheUtils.clearAllCache(activity);
				try {
					clearCacheText.setText(CacheUtils.getTotalCacheSize(activity));
				} catch (Exception e) {
					e.printStackTrace();
				}
				new CustomToast(activity).showMessage("清除缓存");
				dismiss();
			}
		});

		clearPictureText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picture files are deleted only when external storage reports mounted or removed.
				// In any other state the handler skips straight to the general cache clear below.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					if (!TextUtils.isEmpty(AuthConstants.picturePath))
						CacheUtils.deleteFiles(AuthConstants.picturePath);
					else
						CacheUtils.deleteFolderFile(AuthConstants.picturePath, true);
				} else if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_REMOVED)) {
					if (!TextUtils.isEmpty(AuthConstants.picturePath))
						CacheUtils.deleteFiles(AuthConstants.picturePath);
					else
						CacheUtils.deleteFolderFile(AuthConstants.picturePath, true);
				}
				CacheUtils.clearAllCache(activity);
				new CustomToast(activity).showMessage("照片已清除");
				dismiss();
			}
		});
		
		cancelText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// 设置弹出层的宽和高
		setContentView(rootView);
		// Filling the parent in both dimensions makes the popup cover the whole screen, so the
		// translucent background dims everything behind the dialog panel.
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		// Focusable lets the popup take input focus while it is shown.
		setFocusable(true);
		// 实例化一个半透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		setBackgroundDrawable(dw);

		// rootView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		rootView.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// The panel's top is its offset inside the root view, and the event y is in the
				// same coordinates. For example, with a top of 600, lifting the finger at y 200 is
				// above the panel and dismisses the popup.
				int height = rootView.findViewById(R.id.pop_layout)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch that reaches the root, including releases
				// below the panel's top, which do not dismiss.
				return true;
			}
		});

	}
}
