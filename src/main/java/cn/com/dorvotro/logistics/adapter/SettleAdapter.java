/*
 * Lists settlement bills in a recycler view, one row per map of server fields. The bind method
 * attaches listeners and then fills in the amounts, waybill count, period and payment date,
 * formatting the money values through util. Tapping either the row area or the reconcile button
 * sends the same Message to the fragment's handler: code 5002, with the row map as obj. The
 * withholding line appears only when the bill's withholding string is non-empty and not "0".
 */
package cn.com.dorvotro.logistics.adapter;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.fragment.SettleFragment;
import cn.com.dorvotro.logistics.utils.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SettleAdapter extends com.marshalchen.ultimaterecyclerview.d_2 {

    private Activity activity;
    /**
     * Provides the handler that receives click messages; it must be non-null by the time a row is
     * tapped.
     */
    private SettleFragment fragment;
    /**
     * Bill maps; the caller's list is kept, or an empty one is used if null was given.
     */
    private List<Map<String, String>> items;

    /**
     * @param fragment    父fragment
     * @param mDataSource 存储的数据源
     */
    public SettleAdapter(Activity activity, SettleFragment fragment, List<Map<String, String>> mDataSource) {
        this.activity = activity;
        this.fragment = fragment;

        if (mDataSource != null) {
            items = mDataSource;
        } else {
            items = new ArrayList<>();
        }
    }

    @Override
    public RecyclerView.ViewHolder n(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.settle_adapter, parent, false);
        return new SettleViewHolder(v);
    }

    @Override
    public int z() {
        return items.size();
    }

    @Override
    public void l(RecyclerView.ViewHolder holder, int position) {
        SettleViewHolder viewHolder = (SettleViewHolder) holder;
        bindClicks(viewHolder, position);
        bindData(viewHolder, position);
    }

    private void bindClicks(SettleViewHolder viewHolder, int position) {

        // Captured at bind time and handed over as msg.obj, so the handler receives the whole map
        // of the tapped bill.
        final Map item = items.get(position);

        viewHolder.detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Message msg = Message.obtain();
                msg.what = 5002;
                msg.obj = item;
                fragment.getHandler().sendMessage(msg);

            }
        });

        // The button posts the same message as the row tap, so both lead to the same handling.
        viewHolder.reconcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Message msg = Message.obtain();
                msg.what = 5002;
                msg.obj = item;
                fragment.getHandler().sendMessage(msg);

            }
        });

    }

    private void bindData(SettleViewHolder viewHolder, int position) {

        Map<String, String> item = items.get(position);

        viewHolder.number.setText(item.get("pyaAccountBillId"));
        viewHolder.totalMoney.setText(util.formatYuan(item.get("totalFee")));
        // The adjustment and the withholding use the signed formatter, while the other amounts use
        // formatYuan.
        viewHolder.adjustMoney.setText(util.formatSignedYuan(item.get("totalAdjustFee")));
        viewHolder.receiMoney.setText(util.formatYuan(item.get("totalPayableFee")));
        viewHolder.realityReceiMoney.setText(util.formatYuan(item.get("totalPaymentFee")));
        viewHolder.realRecMoney.setText(util.formatYuan(item.get("totalPaidFee")));
        viewHolder.count.setText(item.get("waybillCount"));
        viewHolder.time.setText(item.get("waybillBeginDate") + " 至 " + item.get("waybillEndDate"));
        viewHolder.reciDate.setText(item.get("completePayDate"));

        // 代扣款
        String withholdFee = item.get("totalWithholdFee");

        // The test is on the raw string: null, "" and "0" hide the row, but "0.00" still shows it.
        // Visibility is set in both branches because holders are recycled.
        if (!TextUtils.isEmpty(withholdFee) && !withholdFee.equals("0")) {
            viewHolder.withholdLayout.setVisibility(View.VISIBLE);
            viewHolder.withholdMoney.setText(util.formatSignedYuan(withholdFee));
        } else {
            viewHolder.withholdLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Each field gets its view from its ViewInject id when the constructor runs x.view().inject.
     */
    class SettleViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tvNumber)
        TextView number;
        @ViewInject(R.id.tvTotalMoney)
        TextView totalMoney;
        @ViewInject(R.id.tvAdjustMoney)
        TextView adjustMoney;
        @ViewInject(R.id.tvReceiMoney)
        TextView receiMoney;
        @ViewInject(R.id.tvRealityReceiMoney)
        TextView realityReceiMoney;
        @ViewInject(R.id.tvCount)
        TextView count;
        @ViewInject(R.id.tvTime)
        TextView time;
        @ViewInject(R.id.tvReciDate)
        TextView reciDate;
        //代扣款
        @ViewInject(R.id.llWithhold)
        LinearLayout withholdLayout;
        @ViewInject(R.id.tvWithholdMoney)
        TextView withholdMoney;
        //实收款
        @ViewInject(R.id.tvRealRecMoney)
        TextView realRecMoney;
        @ViewInject(R.id.llView)
        LinearLayout detailLayout;
        @ViewInject(R.id.btnReconc)
        Button reconcButton;

        public SettleViewHolder(View itemView) {
            super(itemView);
            // Injection has to happen here, before any bind reads the fields.
            x.view().inject(this, itemView);
        }
    }
}
