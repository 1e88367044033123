/*
 * Fills a list or grid with text-only choices, one row per map, each showing that map's "Name"
 * value. Cells are reused through a holder stored as the view tag. The row whose index equals
 * selectedPosition is drawn in deep orange and every other row in black. Callers swap data with
 * setData and move the highlight with setSelectedPosition; neither method redraws anything, so the
 * adapter has to be refreshed afterwards.
 */
package cn.com.dorvotro.logistics.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dorvotro.logistics.driver.R;

import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 无图片显示的选项适配器
 */
public class ChooseItemAdapter extends BaseAdapter {

    /* item 布局对应的 ViewHolder */
    static class ChooseItemHolder {
        @ViewInject(R.id.tvItemName)
        TextView nameText;

        /**
         * Injection fills nameText from the inflated item view, so the view passed in has to come
         * from grid_view_item_choose.
         */
        ChooseItemHolder(View view) {
            x.view().inject(this, view);
        }
    }

    private List<Map<String, Object>> dataList;

    private LayoutInflater inflater;

    private ChooseItemHolder currentHolder = null;
    /**
     * Starts at 0, so the first row is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition;
    private int selectedColor = 0;
    private int normalColor = 0;

    public ChooseItemAdapter(Context ctx, List<Map<String, Object>> data) {
        this.dataList = data;
        this.inflater = LayoutInflater.from(ctx);
        Resources r = ctx.getResources();
        this.selectedColor = r.getColor(R.color.text_color_deep_orange);
        this.normalColor = r.getColor(R.color.black);
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public void setData(List<Map<String, Object>> data) {
        this.dataList = data;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_view_item_choose, null);
            currentHolder = new ChooseItemHolder(convertView);
            convertView.setTag(currentHolder);
        } else {
            currentHolder = (ChooseItemHolder) convertView.getTag();
        }

        // Both branches set a color because a recycled view may still carry the color of the row
        // it showed before.
        if (selectedPosition == position)
            currentHolder.nameText.setTextColor(selectedColor);
        else
            currentHolder.nameText.setTextColor(normalColor);

        // The "Name" value is turned into text and every "null" substring is stripped, so a stored
        // string "null" shows as an empty label.
        currentHolder.nameText.setText(dataList.get(position).get("Name")
                .toString().replace("null", ""));
        return convertView;
    }

}
