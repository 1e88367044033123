/*
 * Passes the input dialog's current inputText content, as a string, to the listener's onConfirm;
 * it does not dismiss the dialog.
 */
package cn.com.dorvotro.logistics.view;

import android.view.View;

class AlertInputDialogWindow$1 implements View.OnClickListener {
    AlertInputDialogWindow.InputDialogListener listener;
    AlertInputDialogWindow dialog;

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.listener.onConfirm(this.dialog.inputText.getText().toString());
    }
}
