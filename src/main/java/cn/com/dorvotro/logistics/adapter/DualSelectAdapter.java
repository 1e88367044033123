/*
 * Base for adapters with a two-level choice, holding two package-visible listeners, one per level,
 * each receiving the selected position.
 */
package cn.com.dorvotro.logistics.adapter;

import android.widget.BaseAdapter;

/**
 * 支持两级选择监听的适配器
 */
public abstract class DualSelectAdapter extends BaseAdapter {

    OnFirstSelectListener firstListener;
    OnSecondSelectListener secondListener;

    /**
     * 第二次选择时事件监听器
     */
    public interface OnSecondSelectListener {
        void onSelect(int position);
    }

    /**
     * 一级选择时事件监听器
     */
    public interface OnFirstSelectListener {
        void onSelect(int position);
    }

}
