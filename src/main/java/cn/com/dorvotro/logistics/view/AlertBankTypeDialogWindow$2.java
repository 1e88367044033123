/*
 * Click handler that closes its bank type dialog window when the view is tapped.
 */
package cn.com.dorvotro.logistics.view;

import android.view.View;

class AlertBankTypeDialogWindow$2 implements View.OnClickListener {
    AlertBankTypeDialogWindow dialog;

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
