/*
 * Shows a string array as text cells from grid_view_item_choose, with one index highlighted. Each
 * cell is reused through a holder saved as the view tag. getView colors a cell deep orange when
 * its position equals selectedPosition and black otherwise. Both colors are read once in the
 * constructor, and setSelectedPosition changes only the index, so the grid must be refreshed to
 * show a new highlight.
 */
package cn.com.dorvotro.logistics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dorvotro.logistics.driver.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 显示字符串GridView适配器
 */
public class StringArrayAdapter extends BaseAdapter {

    static class StringArrayHolder {
        @ViewInject(R.id.tvItemName)
        TextView nameText;

        StringArrayHolder(View view) {
            x.view().inject(this, view);
        }
    }

    private String[] items;
    private LayoutInflater inflater;
    private StringArrayHolder currentHolder = null;
    /**
     * Starts at 0, highlighting the first string until changed.
     */
    private int selectedPosition;
    private Context context;
    private int selectedColor = 0;
    private int normalColor = 0;

    public StringArrayAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
        // The inflater is fetched as a system service from the given context, the same kind
        // LayoutInflater.from returns.
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectedColor = this.context.getResources().getColor(
                R.color.text_color_deep_orange);
        this.normalColor = this.context.getResources().getColor(R.color.black);
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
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
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_view_item_choose, null);
            currentHolder = new StringArrayHolder(convertView);
            convertView.setTag(currentHolder);
        } else {
            currentHolder = (StringArrayHolder) convertView.getTag();
        }

        // Setting a color in both branches resets recycled cells. For example, with
        // selectedPosition 2, a view reused from position 2 for position 5 turns black again.
        if (selectedPosition == position)
            currentHolder.nameText.setTextColor(selectedColor);
        else
            currentHolder.nameText.setTextColor(normalColor);
        currentHolder.nameText.setText(items[position]);
        return convertView;
    }

}
