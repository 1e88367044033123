/*
 * Lists reconciliation bills that cannot be settled, each a map of strings, in a list built on
 * d_2. n inflates unable_settle_adapter into an UnableSettleHolder. l first attaches click
 * handlers and then fills the amounts, count, date range and withholding row. Both the row tap and
 * the reconcile button post the same message, with what 3001 and the row's map as obj, to the
 * owning fragment's handler, so the fragment handles the follow-up.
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
import cn.com.dorvotro.logistics.fragment.UnableSettleFragment;
import cn.com.dorvotro.logistics.utils.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 无法结算记录适配器
 */
public class UnableSettleAdapter extends com.marshalchen.ultimaterecyclerview.d_2 {

    private Activity activity;

    /* 对账无法结算记录列表 */
    private List<Map<String, String>> dataList;

    private UnableSettleFragment fragment;

    public UnableSettleAdapter(Activity activity, UnableSettleFragment fragment,
                               List<Map<String, String>> dataList) {
        this.activity = activity;
        this.fragment = fragment;

        // A null list is replaced by an empty one, so z returns 0.
        if (dataList != null)
            this.dataList = dataList;
        else
            this.dataList = new ArrayList<Map<String, String>>();
    }

    private void bindClickListeners(UnableSettleAdapter.UnableSettleHolder holder, int position) {
        // The map is captured when the row is bound, so a click sends the record the row showed at
        // that time.
        final Map<String, String> item = dataList.get(position);
        /* item 单击 */
        holder.viewLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Message.obtain takes a message from the shared pool instead of allocating a new
                // one.
                Message msg = Message.obtain();
                msg.what = 3001;
                msg.obj = item;
                fragment.getHandler().sendMessage(msg);
            }
        });
        /* 对账按钮点击 */
        holder.reconcButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button sends exactly the same message as a tap on the row, so both lead to
                // the same handling.
                Message msg = Message.obtain();
                msg.what = 3001;
                msg.obj = item;
                fragment.getHandler().sendMessage(msg);
            }
        });
    }

    private void bindData(UnableSettleAdapter.UnableSettleHolder holder, int position) {
        Map<String, String> item = dataList.get(position);

        holder.numberText.setText(item.get("pyaAccountBillId"));
        // Plain totals use util.formatYuan, while the adjustment and the withholding use
        // util.formatSignedYuan.
        holder.totalMoneyText.setText(util.formatYuan(item.get("totalFee")));
        holder.adjustMoneyText.setText(util.formatSignedYuan(item.get("totalAdjustFee")));
        holder.receiMoneyText.setText(util.formatYuan(item.get("totalPayableFee")));
        holder.realityReceiMoneyText.setText(util.formatYuan(item.get("totalPaymentFee")));
        holder.countText.setText(item.get("waybillCount"));
        // The two dates are joined with " 至 "; a missing date appears as the word null in the
        // text.
        holder.timeText.setText(item.get("waybillBeginDate") + " 至 " + item.get("waybillEndDate"));
        /* 预提 */
        String withholdFee = item.get("totalWithholdFee");
        // The withholding row is shown only for a non-empty value other than the exact string "0".
        // For example, null, "" and "0" hide it, while "12.5" shows it. Both branches set
        // visibility because holders are reused across rows.
        if (!TextUtils.isEmpty(withholdFee) && !withholdFee.equals("0")) {
            holder.withholdLayout.setVisibility(View.VISIBLE);
            holder.withholdMoneyText.setText(util.formatSignedYuan(withholdFee));
        } else
            holder.withholdLayout.setVisibility(View.GONE);
    }

    @Override
    public void l(RecyclerView.ViewHolder holder, int position) {
        UnableSettleAdapter.UnableSettleHolder h = (UnableSettleAdapter.UnableSettleHolder) holder;
        // Listeners are replaced on every bind, so a recycled holder does not keep the previous
        // row's map.
        bindClickListeners(h, position);
        bindData(h, position);
    }

    @Override
    public RecyclerView.ViewHolder n(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.unable_settle_adapter, parent, false);
        return new UnableSettleAdapter.UnableSettleHolder(view);
    }

    @Override
    public int z() {
        return dataList.size();
    }

    class UnableSettleHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.llView)
        LinearLayout viewLayout;
        @ViewInject(R.id.tvNumber)
        TextView numberText;
        @ViewInject(R.id.tvCount)
        TextView countText;
        @ViewInject(R.id.tvTime)
        TextView timeText;
        @ViewInject(R.id.tvTotalMoney)
        TextView totalMoneyText;
        @ViewInject(R.id.tvAdjustMoney)
        TextView adjustMoneyText;
        @ViewInject(R.id.tvReceiMoney)
        TextView receiMoneyText;
        @ViewInject(R.id.tvRealityReceiMoney)
        TextView realityReceiMoneyText;
        @ViewInject(R.id.btnReconc)
        Button reconcButton;
        /* 预提 */
        @ViewInject(R.id.llWithhold)
        LinearLayout withholdLayout;
        @ViewInject(R.id.tvWithholdMoney)
        TextView withholdMoneyText;

        public UnableSettleHolder(View itemView) {
            super(itemView);
            // Injection fills every annotated field by id from the inflated item view.
            x.view().inject(this, itemView);
        }
    }

}
