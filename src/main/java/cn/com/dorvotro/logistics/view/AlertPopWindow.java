/*
 * Popup window holding optional OK and cancel callbacks, each read by its own button click handler
 * before the window is dismissed.
 */
package cn.com.dorvotro.logistics.view;

import android.widget.PopupWindow;

public class AlertPopWindow extends PopupWindow {
	OnOkButtonClick okListener;
	OnCancelButtonClick cancelListener;
	@Override
	public void dismiss() {
		super.dismiss();
	}
	public interface OnOkButtonClick {
		void onClick();
	}
	public interface OnCancelButtonClick {
		void onClick();
	}
}
