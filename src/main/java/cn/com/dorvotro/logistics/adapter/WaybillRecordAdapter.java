/*
 * Lists waybill records for WaybillRecordListActivity, each a map of strings, in a list built on
 * d_2. n inflates waybill_record_item into a WaybillRecordHolder that looks up its views once. l
 * fills the row and then sets its click handler. Row content depends on the activity's current
 * tab: tab 3 overrides the status label, paints it red and shows the write-off stamp. A tap sends
 * a message, with what 6001 and the row's map as obj, to the activity's handler.
 */
package cn.com.dorvotro.logistics.adapter;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.dorvotro.logistics.driver.HomePage.WaybillRecords.WaybillRecordListActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.utils.util;

import java.util.List;
import java.util.Map;

/**
 * 运单记录适配器
 */
public class WaybillRecordAdapter extends com.marshalchen.ultimaterecyclerview.d_2 {

    private WaybillRecordListActivity activity;

    /* 运单记录列表信息 */
    private List<Map<String, String>> recordList;

    public WaybillRecordAdapter(WaybillRecordListActivity activity,
                                List<Map<String, String>> recordList) {
        this.activity = activity;
        // The list is stored as given with no null check, and z reads its size directly.
        this.recordList = recordList;
    }

    private void bindClick(WaybillRecordHolder holder, final int position) {
        // Only the position is captured; the map is fetched from the list at click time, so it
        // reflects the list's contents at that moment.
        holder.waybillLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Message msg = Message.obtain();
                msg.what = 6001;
                msg.obj = recordList.get(position);
                activity.getHandler().sendMessage(msg);
            }
        });
    }

    private void bindData(WaybillRecordHolder holder, int position) {

        // Applies TextViewCompat's default auto-size settings with type 1 to both address views on
        // every bind.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(holder.startAddressText, 1);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(holder.endAddressText, 1);
        Map<String, String> data = recordList.get(position);

        holder.waybillNumberText.setText(data.get("WAYBILL_NUMBER"));
        holder.customerNameText.setText(data.get("customer_name"));
        // util.getFromCity and util.getToCity build the address text from the whole map rather
        // than from a single key.
        holder.startAddressText.setText(util.getFromCity(data));
        holder.endAddressText.setText(util.getToCity(data));
        holder.timeText.setText(data.get("CREATE_DATE"));
        holder.transNumText.setText(data.get("BOOKINGNOTE_NUMBERS"));
        // STATUS is parsed with Integer.valueOf, so a missing or non-numeric value throws
        // NumberFormatException; util.setOrderStatusStyle then styles statusText by that number.
        util.setOrderStatusStyle(activity, holder.statusText, Integer.valueOf(data.get("STATUS")));
        if (activity.getTabIndex() == 3) { // 异常单显示事故类型和注销图章
            // This runs after the normal status style, so the incident text from UNUSUAL_TYPE
            // replaces it. UNUSUAL_TYPE must also parse as an integer.
            util.setIncidentText(holder.statusText,
                    Integer.valueOf(data.get("UNUSUAL_TYPE")));
            holder.statusText.setBackgroundColor(activity.getResources().getColor(R.color.red));
            // The stamp is hidden in other tabs because a recycled holder may still show it from
            // an earlier row.
            holder.writeOffImage.setVisibility(View.VISIBLE);
        } else
            holder.writeOffImage.setVisibility(View.GONE);
    }

    @Override
    public void l(RecyclerView.ViewHolder holder, int position) {
        WaybillRecordHolder h = (WaybillRecordHolder) holder;
        bindData(h, position);
        // The listener is reset on every bind, so the captured position matches the row now shown.
        bindClick(h, position);
    }

    @Override
    public RecyclerView.ViewHolder n(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.waybill_record_item, parent, false);
        return new WaybillRecordHolder(view);
    }

    @Override
    public int z() {
        return recordList.size();
    }

    class WaybillRecordHolder extends RecyclerView.ViewHolder {
        TextView waybillNumberText;
        TextView customerNameText;
        TextView startAddressText;
        TextView endAddressText;
        TextView statusText;
        TextView transNumText;
        TextView timeText;
        ImageView writeOffImage;    // 注销标记
        LinearLayout waybillLayout;

        /**
         * Views are looked up once per holder here, so bindData and bindClick do no findViewById
         * calls.
         */
        public WaybillRecordHolder(View itemView) {
            super(itemView);
            waybillNumberText = (TextView) itemView.findViewById(R.id.tvWaybillNumber);
            customerNameText = (TextView) itemView.findViewById(R.id.tvCustomerName);
            startAddressText = (TextView) itemView.findViewById(R.id.tvStartAddSmp);
            endAddressText = (TextView) itemView.findViewById(R.id.tvEndAddSmp);
            statusText = (TextView) itemView.findViewById(R.id.tvStatus);
            transNumText = (TextView) itemView.findViewById(R.id.tvTransNum);
            timeText = (TextView) itemView.findViewById(R.id.tvTime);
            writeOffImage = (ImageView) itemView.findViewById(R.id.ivWriteOff);
            waybillLayout = (LinearLayout) itemView.findViewById(R.id.llWaybill);
        }
    }

}
