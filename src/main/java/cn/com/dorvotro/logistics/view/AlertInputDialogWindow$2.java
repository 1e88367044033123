/*
 * Click handler that only tells the input dialog's listener to clear; no dialog state is touched
 * here.
 */
package cn.com.dorvotro.logistics.view;

import android.view.View;

class AlertInputDialogWindow$2 implements View.OnClickListener {
    AlertInputDialogWindow.InputDialogListener listener;

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.listener.onClear();
    }
}
