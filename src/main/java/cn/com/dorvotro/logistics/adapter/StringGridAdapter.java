/*
 * Supplies grid cells for a string array, one cell per entry, inflated from grid_view_item_line.
 * The count and items come from the array. Each cell gets a GridItemHolder in its tag on first
 * inflation and reuses it afterwards; getView sets no content from the array.
 */
package cn.com.dorvotro.logistics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.dorvotro.logistics.driver.R;

import org.xutils.x;

/**
 * 显示字符串GridView适配器
 */
public class StringGridAdapter extends BaseAdapter {

    static class GridItemHolder {
        GridItemHolder(View view) {
            x.view().inject(this, view);
        }
    }

    private String[] items;
    private LayoutInflater inflater;
    private GridItemHolder currentHolder = null;

    public StringGridAdapter(Context context, String[] items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is created only when no recycled view is offered; otherwise the holder is
        // taken from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_view_item_line, null);
            currentHolder = new GridItemHolder(convertView);
            convertView.setTag(currentHolder);
        } else {
            currentHolder = (GridItemHolder) convertView.getTag();
        }
        return convertView;
    }

}
