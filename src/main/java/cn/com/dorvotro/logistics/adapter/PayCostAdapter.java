/*
 * Lists cost items, one row per string map, showing the typeName and payCost keys. A row view is
 * inflated only when none is offered for reuse, and its holder is cached in the view tag. The
 * holder's views are bound by xUtils annotations.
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
 * 对账单费用明细：费用名称和金额（元）
 */
public class PayCostAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Held by reference; changes need notifyDataSetChanged to appear.
     */
    private final List<Map<String, String>> items;

    public PayCostAdapter(Context context, List<Map<String, String>> items) {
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
        PayCostHolder holder;
        // New rows are inflated and tagged with their holder. Reused rows skip both and just read
        // the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.pay_cost_adapter, parent, false);
            holder = new PayCostHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PayCostHolder) convertView.getTag();
        }
        Map<String, String> item = items.get(position);
        holder.typeNameText.setText(item.get("typeName"));
        // The amount is shown as given, with a yuan sign in front, e.g. "120.50" shows as ¥120.50.
        // A missing key shows ¥null.
        holder.payCostText.setText("¥" + item.get("payCost"));
        return convertView;
    }

    class PayCostHolder {
        @ViewInject(R.id.tvName)
        TextView typeNameText;
        @ViewInject(R.id.tvMoney)
        TextView payCostText;

        PayCostHolder(View view) {
            // Fills typeNameText and payCostText from the ids in their annotations.
            x.view().inject(this, view);
        }
    }
}
