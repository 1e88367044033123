/*
 * Click handler that has the held dialog request storage permission for the held activity, then
 * dismisses the dialog.
 */
package cn.com.dorvotro.logistics.view;

import android.app.Activity;
import android.view.View;

class ImageChooseDialogWindow$6 implements View.OnClickListener {
	ImageChooseDialogWindow dialog;
	Activity activity;
	@Override
	public void onClick(View v) {
		dialog.requestStoragePermission(activity);
		dialog.dismiss();
	}
}
