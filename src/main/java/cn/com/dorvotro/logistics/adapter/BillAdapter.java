/*
 * Feeds a list widget with settlement bill rows, one string map per row. getView inflates the row
 * layout only when no recycled view is offered. It keeps the row's child views in a BillHolder
 * stored as the view's tag, then fills the text fields from fixed map keys. Amount, status and
 * type values go through util formatters first, and positions double as item ids.
 */
package cn.com.dorvotro.logistics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.utils.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BillAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Each row is a string map read by key in getView. The list is held by reference, so a caller
     * that changes it must call notifyDataSetChanged before the list redraws.
     */
    private List<HashMap<String, String>> items;

    public BillAdapter(Context context, List<HashMap<String, String>> items) {
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        BillHolder holder;
        if (convertView == null) {
            // The view is inflated once per recycled slot and its holder is kept in the tag, so
            // later calls skip both inflation and view lookup.
            convertView = inflater.inflate(R.layout.state_bill_adapter, null);
            holder = new BillHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BillHolder) convertView.getTag();
        }

        Map item = items.get(position);
        // Recycled rows may come back with the advance section shown or a click listener attached,
        // so both are cleared on every bind before the fields are written.
        holder.advanceLayout.setVisibility(View.GONE);
        holder.viewLayout.setOnClickListener(null);

        // Values are cast from the raw Map. A missing key yields null, which is passed on to the
        // formatter or to setText as is.
        holder.feeView.setText(util.formatYuan((String) item.get("settlementAmount")));
        holder.statusView.setText(util.getApproveStatusText((String) item.get("settlementBillStatus")));
        holder.typeView.setText(util.getPayTypeName((String) item.get("settlementType")));
        holder.accountNameView.setText((String) item.get("receiptAccountName"));
        holder.bankView.setText((String) item.get("receiptOrgName"));
        holder.accountNumView.setText((String) item.get("receiptAccountNumber"));
        holder.recDateView.setText((String) item.get("actualPayDate"));

        return convertView;
    }

    class BillHolder {
        @ViewInject(R.id.tvFee)
        TextView feeView;
        @ViewInject(R.id.tvStatus)
        TextView statusView;
        @ViewInject(R.id.tvType)
        TextView typeView;
        @ViewInject(R.id.tvAccount)
        TextView accountNameView;
        @ViewInject(R.id.tvBank)
        TextView bankView;
        @ViewInject(R.id.tvAccountNum)
        TextView accountNumView;
        @ViewInject(R.id.tvRecDate)
        TextView recDateView;

        @ViewInject(R.id.llAdvance)
        LinearLayout advanceLayout;
        @ViewInject(R.id.llView)
        LinearLayout viewLayout;


        BillHolder(View view) {
            x.view().inject(this, view);
        }

    }
}
