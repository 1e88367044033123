/*
 * Lists waybill adjustments as fee and name only, reading adjustFee and dictLabel from each row's
 * string map. Rows are inflated from waybill_adjust_adapter only when no recycled view is offered.
 * The WaybillAdjustSimpleHolder is cached in the view tag, so reuse skips view lookup. A null list
 * is treated as empty, and positions serve as ids.
 */
package cn.com.dorvotro.logistics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.utils.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class WaybillAdjustSimpleAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Held by reference, so changes made by the caller show only after notifyDataSetChanged.
     */
    List<HashMap<String, String>> items;

    public WaybillAdjustSimpleAdapter(Context context, List<HashMap<String, String>> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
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
        WaybillAdjustSimpleHolder holder = null;

        if (convertView == null) {
            // With attachToRoot false the list attaches the row itself, while the parent still
            // supplies layout params for the root.
            convertView = inflater.inflate(R.layout.waybill_adjust_adapter, parent, false);
            holder = new WaybillAdjustSimpleHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (WaybillAdjustSimpleHolder) convertView.getTag();
        }

        HashMap<String, String> item = items.get(position);
        // Example: a map with adjustFee and dictLabel fills both views. A map missing either key
        // passes null to the formatter or to setText.
        holder.moneyView.setText(util.formatSignedYuan(item.get("adjustFee")));
        holder.nameView.setText(item.get("dictLabel"));
        return convertView;
    }

    class WaybillAdjustSimpleHolder {
        @ViewInject(R.id.tvMoney)
        TextView moneyView;
        @ViewInject(R.id.tvName)
        TextView nameView;

        WaybillAdjustSimpleHolder(View view) {
            x.view().inject(this, view);
        }
    }
}
