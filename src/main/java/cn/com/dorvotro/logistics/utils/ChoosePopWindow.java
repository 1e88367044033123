/*
 * Full-screen popup over a dark translucent backdrop that asks the user to confirm. The caller
 * sets the message, the confirm label and a listener, then shows it. Confirm closes the popup and
 * then calls the listener if one is set; cancel only closes it.
 */
package cn.com.dorvotro.logistics.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.dorvotro.logistics.driver.R;

/**
 * 底部确认弹窗：提示信息、确认按钮（回调后关闭）与取消按钮
 */
public class ChoosePopWindow extends PopupWindow {

    public interface ConfirmListener {
        void onConfirm();
    }

    private final TextView messageText;
    private final TextView confirmText;
    /**
     * Optional; if left null, confirm only dismisses.
     */
    private ConfirmListener confirmListener;

    public ChoosePopWindow(Activity activity) {
        super(activity);
        // Inflated with a null parent because the popup supplies its own size below.
        View rootView = activity.getLayoutInflater().inflate(R.layout.alert_delete_dialog, null);
        messageText = (TextView) rootView.findViewById(R.id.tvIsDelete);
        confirmText = (TextView) rootView.findViewById(R.id.tvDelete);
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closed first, so the popup is already gone when the listener runs.
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });
        rootView.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(rootView);
        // Matching the parent in both directions lets the backdrop cover the whole window.
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        // Focusable with a background set, so the back key dismisses it.
        setFocusable(true);
        // Alpha 0xb0 over black, about 69% opaque.
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    public void setConfirmText(String text) {
        confirmText.setText(text);
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
    }
}
