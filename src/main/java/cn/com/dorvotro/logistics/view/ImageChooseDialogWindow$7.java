/*
 * Click handler whose only effect is dismissing the dialog held in its field.
 */
package cn.com.dorvotro.logistics.view;

import android.view.View;

class ImageChooseDialogWindow$7 implements View.OnClickListener {
	ImageChooseDialogWindow dialog;
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
