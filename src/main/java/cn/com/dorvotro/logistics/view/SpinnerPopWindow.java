/*
 * Popup list of options. setItems stores the array and builds a one-line text adapter over it, and
 * showPopupWindow places the window at the given gravity and offset. Tapping a row dismisses the
 * popup, then passes the row's position and the item at that index to the listener, if one is set.
 */
package cn.com.dorvotro.logistics.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * 底部弹出的选项列表，选中一项后回调并关闭
 */
public class SpinnerPopWindow extends PopupWindow {

    public interface ItemSelectListener {
        void onItemSelected(int pos, Object obj);
    }

    private final ListView listView;
    /**
     * Starts empty, so the array is never null before setItems.
     */
    private Object[] items = new Object[0];
    private ItemSelectListener listener;

    public SpinnerPopWindow(Context context) {
        super(context);
        listView = new ListView(context);
        listView.setBackgroundColor(0xffffffff);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (listener != null) {
                    // position indexes the same array the adapter was built on, because setItems
                    // always replaces both together.
                    listener.onItemSelected(position, items[position]);
                }
            }
        });
        setContentView(listView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Focusable with a background, so the popup takes input; the translucent black fills any
        // space around the list.
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }

    public void setItems(Object[] items) {
        this.items = items;
        // Each row shows the item's toString() in a simple_list_item_1 layout.
        listView.setAdapter(new ArrayAdapter<Object>(listView.getContext(), android.R.layout.simple_list_item_1, items));
    }

    public void setOnItemSelectListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    public void showPopupWindow(View parent, int gravity, int x, int y) {
        showAtLocation(parent, gravity, x, y);
    }
}
