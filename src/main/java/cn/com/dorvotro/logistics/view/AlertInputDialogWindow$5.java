/*
 * Validates the input dialog's fields before handing them to the submit callback. Mode 0 checks
 * firstInputText and any other mode checks inputText; apart from that the two branches are
 * identical. Order type "1" requires both the customer order and seal code fields, type "2"
 * requires the seal code, and then the main field must not be blank. The first failing check shows
 * a toast and stops. Only when every check passes is onSubmit called with the main text, customer
 * order text and seal code text.
 */
package cn.com.dorvotro.logistics.view;

import android.app.Activity;
import android.view.View;

import cn.com.dorvotro.logistics.utils.CustomToast;

class AlertInputDialogWindow$5 implements View.OnClickListener {
    Activity activity;
    String fieldLabel;
    int mode;
    String orderType;
    AlertInputDialogWindow.InputSubmitListener submitCallback;
    AlertInputDialogWindow dialog;

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (this.mode == 0) {
            if ("1".equals(this.orderType)) {
                // customerOrderText and sealCodeText are static fields of AlertInputDialogWindow,
                // so every handler reads the same two views whichever dialog instance it serves.
                // Blank means empty after trimming, so "   " is rejected.
                if ("".equals(AlertInputDialogWindow.customerOrderText.getText().toString().trim())) {
                    new CustomToast(this.activity).showMessage("请填写客户单号");
                    return;
                } else if ("".equals(AlertInputDialogWindow.sealCodeText.getText().toString().trim())) {
                    new CustomToast(this.activity).showMessage("请填写封箱码");
                    return;
                }
            }
            // For type "1" the seal code has already passed its check, so this test only matters
            // for type "2". The missing-field message adds the configured label after the prompt
            // text.
            if ("2".equals(this.orderType) && "".equals(AlertInputDialogWindow.sealCodeText.getText().toString().trim())) {
                new CustomToast(this.activity).showMessage("请填写封箱码");
            } else if ("".equals(this.dialog.firstInputText.getText().toString().trim())) {
                new CustomToast(this.activity).showMessage("请填写" + this.fieldLabel);
            } else {
                // The values passed on keep any surrounding spaces, because only the checks trim.
                this.submitCallback.onSubmit(this.dialog.firstInputText.getText().toString(), AlertInputDialogWindow.customerOrderText.getText().toString(), AlertInputDialogWindow.sealCodeText.getText().toString());
            }
        } else {
            if ("1".equals(this.orderType)) {
                if ("".equals(AlertInputDialogWindow.customerOrderText.getText().toString().trim())) {
                    new CustomToast(this.activity).showMessage("请填写客户单号");
                    return;
                } else if ("".equals(AlertInputDialogWindow.sealCodeText.getText().toString().trim())) {
                    new CustomToast(this.activity).showMessage("请填写封箱码");
                    return;
                }
            }
            if ("2".equals(this.orderType) && "".equals(AlertInputDialogWindow.sealCodeText.getText().toString().trim())) {
                new CustomToast(this.activity).showMessage("请填写封箱码");
            } else if ("".equals(this.dialog.inputText.getText().toString().trim())) {
                new CustomToast(this.activity).showMessage("请填写" + this.fieldLabel);
            } else {
                this.submitCallback.onSubmit(this.dialog.inputText.getText().toString(), AlertInputDialogWindow.customerOrderText.getText().toString(), AlertInputDialogWindow.sealCodeText.getText().toString());
            }
        }
    }
}
