/*
 * Shows waybill records as rows from week_waybill_record_item, where each row is a string map. l
 * fills the texts first and then wires a click that opens WaybillRecordActivity for that waybill.
 * The click passes the waybill number and the from and to city labels that util derives from the
 * same map that was used for display. The list is stored exactly as it was given.
 */
package cn.com.dorvotro.logistics.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.dorvotro.logistics.driver.HomePage.WaybillRecords.WaybillRecordActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.utils.util;

import java.util.List;
import java.util.Map;

public class DayWaybiRcdAdapter extends com.marshalchen.ultimaterecyclerview.d_2 {
    private Context context;
    private List<Map<String,String>> items;
    /**
     * list must be non-null, because z calls items.size() on it directly.
     */
    public DayWaybiRcdAdapter(Context context, List<Map<String, String>> list) {
        this.context = context;
        this.items = list;
    }

   @Override
    public void l(RecyclerView.ViewHolder holder, final int position) {
        final DayWaybillViewHolder dayWaybillViewHolder = (DayWaybillViewHolder) holder;
        setBindData(dayWaybillViewHolder,position);
        setBindClickListener(dayWaybillViewHolder,position);
    }
    private void setBindData(DayWaybillViewHolder dayWaybillViewHolder,int position){
        // Mode 1 is TextViewCompat's uniform auto-size type, which lets long city names shrink to
        // fit the two address views.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(dayWaybillViewHolder.startAddressText,1);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(dayWaybillViewHolder.endAddressText,1);
        Map<String, String> map = items.get(position);
        dayWaybillViewHolder.waybillNumberText.setText(map.get("WAYBILL_NUMBER"));
        dayWaybillViewHolder.customerNameText.setText(map.get("customer_name"));
        dayWaybillViewHolder.startAddressText.setText(util.getFromCity(map));
        dayWaybillViewHolder.endAddressText.setText(util.getToCity(map));
        dayWaybillViewHolder.timeText.setText(map.get("CREATE_DATE"));
        dayWaybillViewHolder.transNumText.setText(map.get("BOOKINGNOTE_NUMBERS"));
        // STATUS must hold an integer string; a missing or non-numeric value makes Integer.valueOf
        // throw while the row is being bound.
        util.setOrderStatusStyle(context,dayWaybillViewHolder.statusText, Integer.valueOf(map.get("STATUS")));
    }
    private void setBindClickListener(DayWaybillViewHolder dayWaybillViewHolder,final int position){
        dayWaybillViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map is read again at click time, using the position captured when the row
                // was bound, not the map object shown at binding.
                Map<String,String> map = items.get(position);
                Intent intent = new Intent(context, WaybillRecordActivity.class);
                intent.putExtra("WAYBILLNUMBER",map.get("WAYBILL_NUMBER"));
                intent.putExtra("WAYBILL_FROM_ALIAS",util.getFromCity(map));
                intent.putExtra("WAYBILL_TO_ALIAS",util.getToCity(map));
                // NEW_TASK is added because context may be any Context, and starting an activity
                // from a non-Activity context requires this flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }
    @Override
    public RecyclerView.ViewHolder n(ViewGroup viewGroup, int i) {
        // Each row inflates week_waybill_record_item into the parent without attaching it; the
        // view type argument i is ignored.
        View view = LayoutInflater.from(context).inflate(R.layout.week_waybill_record_item, viewGroup, false);
        return new DayWaybillViewHolder(view);
    }

    @Override
    public int z() {
        // list is not guarded in the constructor, so a null list fails here.
        return items.size();
    }
   class DayWaybillViewHolder extends RecyclerView.ViewHolder {

        TextView waybillNumberText;
        TextView customerNameText;
        TextView startAddressText;
        TextView endAddressText;
        TextView statusText;
        TextView transNumText;
        TextView timeText;
        LinearLayout itemLayout;
        public DayWaybillViewHolder(View view) {
            super(view);
            // Views are looked up once per holder, so binding only has to set their values.
            waybillNumberText = (TextView) view.findViewById(R.id.tvWaybillNumber);
            customerNameText = (TextView) view.findViewById(R.id.tvCustomerName);
            startAddressText = (TextView) view.findViewById(R.id.tvStartAddSmp);
            endAddressText = (TextView) view.findViewById(R.id.tvEndAddSmp);
            statusText = (TextView) view.findViewById(R.id.tvStatus);
            transNumText = (TextView) view.findViewById(R.id.tvTransNum);
            timeText = (TextView) view.findViewById(R.id.tvTime);

            itemLayout = (LinearLayout) view.findViewById(R.id.llWaybill);
        }


    }
}
