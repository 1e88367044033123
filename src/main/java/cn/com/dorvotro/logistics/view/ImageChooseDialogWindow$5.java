/*
 * Handles a tap by first dismissing the dialog, then asking XXPermissions for camera permission on
 * the dialog's activity. The a callback shows a toast saying camera permission was not granted and
 * where in system settings to grant it. The b callback starts image capture through ImageFileUtil
 * on that same activity.
 */
package cn.com.dorvotro.logistics.view;

import android.Manifest;
import android.view.View;

import cn.com.dorvotro.logistics.utils.ImageFileUtil;
import cn.com.dorvotro.logistics.utils.util;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.a_2;

import java.util.List;

class ImageChooseDialogWindow$5 implements View.OnClickListener {
	/**
	 * Must be assigned before any click arrives, because onClick and both permission callbacks
	 * read it with no null check.
	 */
	ImageChooseDialogWindow dialog;
	@Override
	public void onClick(View v) {
		dialog.dismiss();
		XXPermissions.with(dialog.activity)
				.permission(Manifest.permission.CAMERA)
				.request(new a_2() {
					@Override
					public void a(List<String> permissions, boolean never) {
						util.makeText(dialog.activity, "您未授予相机权限，相机将不可用。为了避免给您带来不便，请在【设置】——【应用管理】中授予相机权限").show();
					}

					@Override
					public void b(List<String> permissions, boolean all) {
						ImageFileUtil.startCapture(dialog.activity);
					}
				});
	}
}
