/*
 * Lists waybill fee adjustments, one string map per row holding adjustFee, dictLabel and remark.
 * getView reuses the offered row when there is one and reads its StateWaybillAdjustHolder back
 * from the tag. Otherwise it inflates state_waybill_adjust_adapter and stores a new holder there.
 * The fee goes through util.formatSignedYuan, and the other two keys are shown as given.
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

public class StateWaybillAdjustAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Package-private and held by reference, so a caller that edits it must call
     * notifyDataSetChanged for the list to redraw.
     */
    List<HashMap<String, String>> items;

    public StateWaybillAdjustAdapter(Context context, List<HashMap<String, String>> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // null becomes an empty list, so getCount returns 0 rather than failing.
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
        StateWaybillAdjustHolder holder = null;

        if (convertView == null) {
            // Inflating against parent with attachToRoot false keeps the layout params of the
            // row's root, which inflating with a null parent would drop.
            convertView = inflater.inflate(R.layout.state_waybill_adjust_adapter, parent, false);
            holder = new StateWaybillAdjustHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (StateWaybillAdjustHolder) convertView.getTag();
        }

        HashMap<String, String> item = new HashMap<>();
        item = items.get(position);
        // A key absent from the map gives null, which the formatter or setText receives as is.
        holder.moneyView.setText(util.formatSignedYuan(item.get("adjustFee")));
        holder.nameView.setText(item.get("dictLabel"));
        holder.remarkView.setText(item.get("remark"));
        return convertView;
    }

    class StateWaybillAdjustHolder {
        @ViewInject(R.id.tvMoney)
        TextView moneyView;
        @ViewInject(R.id.tvName)
        TextView nameView;
        @ViewInject(R.id.tvRemark)
        TextView remarkView;

        /**
         * Injection looks up tvMoney, tvName and tvRemark inside this row view, so the holder must
         * be built from the inflated row.
         */
        StateWaybillAdjustHolder(View view) {
            x.view().inject(this, view);
        }
    }
}
