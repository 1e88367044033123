/*
 * Lists waybills, each a map of string fields, as rows and turns taps on three areas of a row into
 * handler messages that carry that row's map. The two public constructors take activities from two
 * different packages. Each reads the activity's handler once, then delegates to the private
 * constructor. l attaches the listeners and fills the text views for a position, n inflates the
 * row layout, and z reports the list's size.
 */
package cn.com.dorvotro.logistics.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.dorvotro.logistics.driver.HomePage.statement.SettleWaybillListActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.utils.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SettleWaybillListAdapter extends com.marshalchen.ultimaterecyclerview.d_2 {
    private Activity activity;
    /**
     * Captured once at construction, so every tap goes to this handler instance even if the
     * activity later hands out another.
     */
    private Handler handler;
    private List<HashMap<String, String>> waybills;

    public SettleWaybillListAdapter(SettleWaybillListActivity activity, List<HashMap<String, String>> waybills) {
        // The argument is evaluated before the private constructor runs, so the activity must
        // already have its handler ready when the adapter is built.
        this(activity, activity.getHandler(), waybills);
    }

    public SettleWaybillListAdapter(cn.com.dorvotro.logistics.driver.Mine.statement.SettleWaybillListActivity activity, List<HashMap<String, String>> waybills) {
        this(activity, activity.getHandler(), waybills);
    }

    private SettleWaybillListAdapter(Activity activity, Handler handler, List<HashMap<String, String>> waybills) {

        this.activity = activity;
        this.handler = handler;

        // A non-null list must be passed, because a null argument leaves the field null and both z
        // and l read it directly.
        if (waybills != null) {
            this.waybills = waybills;
        }
    }

    class WaybillListHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.rlMain)
        RelativeLayout mainLayout;

        @ViewInject(R.id.tvWaybillNumber)
        TextView waybillNumberView;

        @ViewInject(R.id.tvCustomerName)
        TextView customerNameView;

        @ViewInject(R.id.tvDate)
        TextView dateView;

        @ViewInject(R.id.tvPerson)
        TextView personView;

        @ViewInject(R.id.tvCarNumber)
        TextView carNumberView;

        @ViewInject(R.id.llPhone)
        LinearLayout phoneLayout;

        @ViewInject(R.id.tvReceiMoney)
        TextView receiMoneyView;

        @ViewInject(R.id.llFee)
        LinearLayout feeLayout;

        public WaybillListHolder(View v) {
            super(v);

            x.view().inject(this, v);
        }
    }

    private void bindClickListeners(final WaybillListHolder holder, final int position) {
        // The map is captured per bind, so each tap sends the record shown at that time. The three
        // areas differ only in their code: 2001 for the row body, 2002 for the phone area and 2003
        // for the fee area.
        final Map<String, String> item = waybills.get(position);
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = Message.obtain();
                message.what = 2001;
                message.obj = item;
                handler.sendMessage(message);
            }
        });
        holder.phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = Message.obtain();
                message.what = 2002;
                message.obj = item;
                handler.sendMessage(message);
            }
        });
        holder.feeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = Message.obtain();
                message.what = 2003;
                message.obj = item;
                handler.sendMessage(message);
            }
        });
    }

    private void bindData(WaybillListHolder holder, int position) {
        Map<String, String> item = waybills.get(position);
        holder.waybillNumberView.setText(item.get("waybillCode"));
        holder.customerNameView.setText(item.get("customerName"));
        holder.personView.setText(item.get("driverName"));
        holder.carNumberView.setText(item.get("truckPlateNumber"));
        // The sign time is shown as stored, with no formatting, unlike the payable total on the
        // next line.
        holder.dateView.setText(item.get("signTime"));
        holder.receiMoneyView.setText(util.formatYuan(item.get("totalPayableFee")));
    }

    @Override
    public int z() {
        return this.waybills.size();
    }

    @Override
    public void l(RecyclerView.ViewHolder holder1, int position) {
        // n creates only WaybillListHolder rows, so this cast relies on every holder coming from
        // it.
        WaybillListHolder holder = (WaybillListHolder) holder1;
        bindClickListeners(holder, position);
        bindData(holder, position);
    }



    @Override
    public RecyclerView.ViewHolder n(final ViewGroup parent, final int viewType){
        // Inflates with the parent's layout parameters but without attaching, leaving that to the
        // list.
        View v = LayoutInflater.from(this.activity).inflate(R.layout.settle_waybill_list_adapter, parent, false);

        return new WaybillListHolder(v);
    }
}
