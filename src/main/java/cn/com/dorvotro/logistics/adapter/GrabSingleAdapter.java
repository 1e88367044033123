/*
 * Binds a list of order maps to rows of the order-grabbing list, each row showing creation time,
 * order number, start and destination addresses and a grab button. getView reuses recycled rows
 * through the ViewHolder tag and builds each address either from province, city and district plus
 * an alias, or from a plain address field. It then enables or greys out the button based on two
 * status values. Button taps are passed by row position to the listener given to setListener,
 * which must be set before any button is tapped.
 */
package cn.com.dorvotro.logistics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.com.dorvotro.logistics.driver.R;

import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 *
 * 抢单列表适配器
 *
 */

public class GrabSingleAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so rows change when the owner edits this list and calls
     * notifyDataSetChanged.
     */
    private List<Map<String, String>> items = null;

    private LayoutInflater inflater;
    private Context context;

    public GrabSingleAdapter(Context context, List<Map<String, String>> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }


    /**
     * Callback that receives the position of the row whose grab button was tapped.
     */
    public interface OnGrabClickListener {
        void onGrabClick(int pos);
    }

    OnGrabClickListener listener;

    public void setListener(OnGrabClickListener mListener) {
        this.listener = mListener;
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
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates a row only when there is no recycled view, and attaches its ViewHolder as the
        // tag so later binds skip the view lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grab_single_list, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Map<String, String> item = items.get(position);
        String orderStatus = item.get("ORDER_STATUS");
        String SendStatus = item.get("SENDSTATUS");
        String fAlias = item.get("FROMADDRALIAS");
        String tAlias = item.get("TOADDRALIAS");

        String fromAddr=null;
        String toAddr=null;
        // A non-empty alias builds the full text, for example FROMPROVINCE + FROMCITY +
        // FROMDISTRICT + alias "X"; an empty or null alias falls back to FROMADDRESS.
        if (!"".equals(fAlias)&&fAlias!=null){
            fromAddr=item.get("FROMPROVINCE")+item.get("FROMCITY")+item.get("FROMDISTRICT")+fAlias;
        }else{
            fromAddr=item.get("FROMADDRESS");
        }

        if (!"".equals(tAlias)&&tAlias!=null){
            toAddr=item.get("TOPROVINCE")+item.get("TOCITY")+item.get("TODISTRICT")+tAlias;
        }else{
            toAddr=item.get("TOADDRESS");
        }

        viewHolder.timeView.setText(item.get("CREATE_TIME"));
        viewHolder.orderNoView.setText(item.get("ORDER_NO"));
        viewHolder.startAddressView.setText(fromAddr);
        viewHolder.toAddressView.setText(toAddr);

        // The listener is replaced on every bind because a recycled button may still hold the
        // position of an earlier row.
        viewHolder.grabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onGrabClick(position);
            }
        });

        // Grabbing stays open while either status is "1"
        if ("1".equals(orderStatus)||"1".equals(SendStatus)) {
            // Both branches set background, text, color and enabled state, so no state is left
            // over from the row's previous use.
            viewHolder.grabButton.setBackground(context.getResources().getDrawable(R.drawable.background_deep_orange_mytask_selector_corner));
            viewHolder.grabButton.setText("立即抢单");
            viewHolder.grabButton.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.grabButton.setEnabled(true);
        }else{
            viewHolder.grabButton.setBackground(context.getResources().getDrawable(R.drawable.background_deep_gray_selector_corner));
            viewHolder.grabButton.setText("抢单结束");
            viewHolder.grabButton.setTextColor(context.getResources().getColor(R.color.amap_navi_color_notify_sucess_bg));
            viewHolder.grabButton.setEnabled(false);
        }

        return convertView;
    }

    static class ViewHolder {

        @ViewInject(R.id.tvTime)
        TextView timeView;
        @ViewInject(R.id.tvOrderNo)
        TextView orderNoView;
        @ViewInject(R.id.tvStartAddress)
        TextView startAddressView;
        @ViewInject(R.id.tvToAddress)
        TextView toAddressView;
        @ViewInject(R.id.btnGrab)
        Button grabButton;

        ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }
}
