/*
 * Renders log entries as a time line, one row per map holding a time and a content string. A row
 * view is inflated only when none is offered for reuse, and its view holder is stored in the view
 * tag. The holder's fields are set by xUtils injection.
 */
package cn.com.dorvotro.logistics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dorvotro.logistics.driver.R;

import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 对账单日志时间线：每条一个时间和内容
 */
public class SettleTimeLineAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * The caller's list is used directly; call notifyDataSetChanged after editing it.
     */
    private final List<HashMap<String, String>> items;

    public SettleTimeLineAdapter(Context context, List<HashMap<String, String>> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TimeLineHolder holder;
        // A null convertView means a fresh row, which needs inflating and a new holder. Otherwise
        // the holder saved in the tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.settle_time_line_adapter, parent, false);
            holder = new TimeLineHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TimeLineHolder) convertView.getTag();
        }
        HashMap<String, String> item = items.get(position);
        // Missing keys leave the text empty, since setText(null) shows nothing.
        holder.timeText.setText(item.get("time"));
        holder.contentText.setText(item.get("content"));
        return convertView;
    }

    class TimeLineHolder {
        @ViewInject(R.id.tvTime)
        TextView timeText;
        @ViewInject(R.id.tvContent)
        TextView contentText;

        TimeLineHolder(View view) {
            // Looks up tvTime and tvContent in this row and assigns them to the annotated fields.
            x.view().inject(this, view);
        }
    }
}
