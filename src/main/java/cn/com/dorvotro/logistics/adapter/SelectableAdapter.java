/*
 * Base adapter holding a package-visible listener that receives a selected row's position.
 */
package cn.com.dorvotro.logistics.adapter;

import android.widget.BaseAdapter;

/**
 * 子项可选择的适配器
 */
public abstract class SelectableAdapter extends BaseAdapter {

    OnSelectListener listener;

    public interface OnSelectListener {
        void onSelect(int position);
    }

}
