package cn.com.dorvotro.logistics.utils;

import android.widget.PopupWindow;

/**
 * Description: 自定义popupwindow
 */
public class CustomPopupWindow extends PopupWindow {
}
