/*
 * A full-screen popup with a dimmed background that offers three actions: take a photo, pick an
 * image, or cancel. Taking a photo requests camera permission and, through the b callback, starts
 * capture with ImageFileUtil. Picking goes through requestStoragePermission, which requests read
 * and write storage permission and then starts the image picker. Each action dismisses the popup,
 * and so does a release above the image panel. Both permission flows use the activity stored at
 * construction.
 */
package cn.com.dorvotro.logistics.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.utils.ImageFileUtil;
import cn.com.dorvotro.logistics.utils.util;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

/**
 * 图片选择对话框
 * 
 */
public class ImageChooseDialogWindow extends PopupWindow {
	/**
	 * These three views are static, so each new instance overwrites them and they always point at
	 * the most recently built popup's views.
	 */
	public static TextView photoGraphText;
	public static TextView phoneChooseText;
	public static TextView cancelText;

	private View mMenuView;
	Activity activity;

	@SuppressLint("InflateParams")
	public ImageChooseDialogWindow(final Activity activity) {
		super(activity);
		this.activity = activity;
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with a null root because the popup supplies its own window;
		// setContentView below attaches it.
		mMenuView = inflater.inflate(R.layout.image_choose_dialog, null);
		photoGraphText = (TextView) mMenuView.findViewById(R.id.tvPhotoGraph);
		phoneChooseText = (TextView) mMenuView.findViewById(R.id.tvPhoneChoose);
		cancelText = (TextView) mMenuView.findViewById(R.id.tvCancel);
		phoneChooseText.setVisibility(View.VISIBLE);

		// The popup is dismissed before the camera permission request starts; only the b callback
		// opens the camera, and the a callback shows an alert instead.
		photoGraphText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				XXPermissions.with(activity)
						.permission(Manifest.permission.CAMERA)
						.request(new OnPermissionCallback() {
							@Override
							public void a(List<String> permissions, boolean never) {
								util.createAlertDialog(ImageChooseDialogWindow.this.activity, "您未授予相机权限，相机将不可用。为了避免给您带来不便，请在【设置】——【应用管理】中授予相机权限").show();
							}

							@Override
							public void b(List<String> permissions, boolean all) {
								ImageFileUtil.startCapture(ImageChooseDialogWindow.this.activity);
							}
						});
			}
		});

		phoneChooseText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestStoragePermission(activity);
				dismiss();
			}
		});

		cancelText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// The popup fills the whole screen, so its translucent background acts as the dim overlay,
		// and the touch listener below decides when a tap counts as outside the panel.
		setContentView(mMenuView);
		// 设置宽度
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		// 设置高度
		setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		setFocusable(true);
		// 设置半透明背景
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// 设置点击外部事件
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The panel's top edge is the boundary: if pop_img_layout starts at y=1200,
				// releasing at y=900 dismisses the popup and releasing at y=1300 does not.
				// Returning true consumes every touch on the root view.
				int height = mMenuView.findViewById(R.id.pop_img_layout)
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

	/**
	 * Callers may pass any context, but the request and both callbacks use the activity field set
	 * in the constructor. The b callback opens the image picker, and the a callback shows an alert
	 * that image upload may fail.
	 */
	final void requestStoragePermission(Context context) {
		XXPermissions.with(activity)
				.permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				.request(new OnPermissionCallback() {
					@Override
					public void a(List<String> permissions, boolean never) {
						util.createAlertDialog(activity, "您未授予相应的权限，导致无法上传图片或产生其他问题，请知悉。").show();
					}

					@Override
					public void b(List<String> permissions, boolean all) {
						ImageFileUtil.startPickImage(activity);
					}
				});
	}

}
