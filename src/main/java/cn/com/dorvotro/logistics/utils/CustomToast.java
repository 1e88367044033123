/*
 * Shows each message as a short Android toast, built anew on every call with the context given at
 * construction.
 */
package cn.com.dorvotro.logistics.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 */
public class CustomToast {
    private Context context;

    public CustomToast(Context context) {
        this.context = context;
    }

    public void showMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
