/*
 * OK click handler: it calls the window's okListener if one is set, then dismisses the window
 * either way, so a null listener simply closes it.
 */
package cn.com.dorvotro.logistics.view;

import android.view.View;

class AlertPopWindow$1 implements View.OnClickListener {
    AlertPopWindow window;

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        AlertPopWindow.OnOkButtonClick okListener = this.window.okListener;
        if (okListener != null) {
            okListener.onClick();
        }
        this.window.dismiss();
    }
}
