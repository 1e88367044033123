/*
 * Lists transport lines from string maps, one item_line_list row per map showing its "LINE_NAME".
 * Rows are reused through a LineHolder kept in the view tag. getItem returns the raw map and
 * getItemId returns the position.
 */
package cn.com.dorvotro.logistics.adapter;

import android.content.Context;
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
 * 运输线路列表适配器
 */
public class LineAdapter extends BaseAdapter {

    static class LineHolder {
        @ViewInject(R.id.tvLineName)
        TextView lineNameText;

        LineHolder(View view) {
            x.view().inject(this, view);
        }
    }

    private LayoutInflater inflater;
    private List<Map<String, String>> lines = null;

    public LineAdapter(Context context, List<Map<String, String>> lines) {
        this.lines = lines;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return lines.size();
    }

    @Override
    public Object getItem(int position) {
        return lines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder comes either from a fresh inflation, where it is created and tagged, or from
        // the tag of a recycled view. In both cases its text is then overwritten for this
        // position.
        LineHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_line_list,
                    parent, false);
            holder = new LineHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (LineHolder) convertView.getTag();

        Map<String, String> item = lines.get(position);
        holder.lineNameText.setText(item.get("LINE_NAME"));

        return convertView;
    }

}
