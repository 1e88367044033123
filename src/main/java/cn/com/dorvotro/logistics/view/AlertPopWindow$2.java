/*
 * Cancel click handler mirroring the OK one: it runs cancelListener when it is non-null and
 * dismisses the window whether or not a listener was set.
 */
package cn.com.dorvotro.logistics.view;

import android.view.View;

class AlertPopWindow$2 implements View.OnClickListener {
    AlertPopWindow window;

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        AlertPopWindow.OnCancelButtonClick cancelListener = this.window.cancelListener;
        if (cancelListener != null) {
            cancelListener.onClick();
        }
        this.window.dismiss();
    }
}
