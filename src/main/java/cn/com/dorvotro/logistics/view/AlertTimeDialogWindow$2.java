/*
 * Click handler that just dismisses its time dialog window, passing no value to any listener.
 */
package cn.com.dorvotro.logistics.view;

import android.view.View;

class AlertTimeDialogWindow$2 implements View.OnClickListener {
    AlertTimeDialogWindow dialog;

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
