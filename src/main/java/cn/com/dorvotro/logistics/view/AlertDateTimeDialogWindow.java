/*
 * Popup window holding the date and time text views, their tab indicators and the selection
 * listener that its click handler reads and calls.
 */
package cn.com.dorvotro.logistics.view;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

public class AlertDateTimeDialogWindow extends PopupWindow {
	Context context;
	OnDateTimeSelectListener listener;
	TextView dateText;
	TextView timeText;
	View dateIndicator;
	View timeIndicator;
	public void selectTab(boolean date, boolean time) {
	}
	public interface OnDateTimeSelectListener {
		/**
		 * Receives the date text and the time text joined by a single space.
		 */
		void onSelected(String dateTime);
	}
}
