/*
 * Stand-in for the toast helper of com.haitun.xillen.tools, which exists nowhere but in the app's
 * imports: shows the message as a short Android toast.
 */
package com.haitun.xillen.tools;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String message) {
        show(context, message);
    }
}
