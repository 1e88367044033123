/*
 * Shows a list of records, each a map of string fields such as a bill id, fee totals, a waybill
 * count and a date range, as rows, and turns taps on a row into messages for the host fragment's
 * handler. The constructor keeps the caller's list, or a new empty one when null. n inflates a row
 * and wraps it in a holder. l binds a position by first attaching the click listeners and then
 * copying the map's fields into the holder's views. Because the list is held by reference, z
 * reports whatever size the caller's list has at the time.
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
import cn.com.dorvotro.logistics.fragment.UnAgreeSettleFragment;
import cn.com.dorvotro.logistics.utils.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SettleIngAdapter extends com.marshalchen.ultimaterecyclerview.d_2 {
    private Activity activity;
    /**
     * Row data, shared with the caller rather than copied, and never null after construction, so z
     * returns 0 for a missing list instead of failing.
     */
    private List<Map<String, String>> items;
    /**
     * Receives every tap message through getHandler, so it must be non-null and have a handler by
     * the time a row is tapped.
     */
    private UnAgreeSettleFragment hostFragment;

    public SettleIngAdapter(Activity activity, UnAgreeSettleFragment fragment,
                            List<Map<String, String>> items) {
        this.activity = activity;
        this.hostFragment = fragment;

        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }
    }

    class SettleIngHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.llView)
        LinearLayout itemLayout;

        @ViewInject(R.id.tvNumber)
        TextView numberView;//对账单号

        @ViewInject(R.id.tvTotalMoney)
        TextView totalMoneyView;//总金额

        @ViewInject(R.id.tvCount)
        TextView countView;//总单量

        @ViewInject(R.id.tvTime)
        TextView timeView;//对账时间

        @ViewInject(R.id.tvRealityReceiMoney)
        TextView realityReceiMoneyView;//实收金额
        @ViewInject(R.id.btnReconc)
        Button reconcButton;//对账button
        @ViewInject(R.id.llWithhold)
        LinearLayout withholdLayout;//扣款
        @ViewInject(R.id.tvWithholdMoney)
        TextView withholdMoneyView;//扣款金额
        @ViewInject(R.id.tvReceiMoney)
        TextView receiMoneyView;// 应收金额
        @ViewInject(R.id.tvAdjustMoney)
        TextView adjustMoneyView;//调节金额

        @ViewInject(R.id.tvStatus)
        TextView statusView;//状态
        @ViewInject(R.id.tvPaidFee)
        TextView paidFeeView;//已支付金额
        @ViewInject(R.id.tvUnPaidFee)
        TextView unpaidFeeView;//未支付金额

        public SettleIngHolder(View itemView) {
            super(itemView);
            // 注入控件
            x.view().inject(this, itemView);
        }
    }

    //设置点击事件
    private void bindClickListeners(final SettleIngHolder holder, final int position) {
        // The map is read once per bind and captured by both listeners, so a tap sends the record
        // the row showed when it was bound; rebinding a recycled row replaces both listeners.
        final Map<String, String> item = items.get(position);
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = Message.obtain();
                // The row and the reconcile button send the same code and the same record, so the
                // handler cannot tell which one was pressed.
                message.what = 5002;
                message.obj = item;

                hostFragment.getHandler().sendMessage(message);

            }
        });
        holder.reconcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = Message.obtain();
                message.what = 5002;
                message.obj = item;

                hostFragment.getHandler().sendMessage(message);
            }
        });

    }

    //配置数据
    private void bindData(SettleIngHolder holder, int position) {
        Map<String, String> item = items.get(position);
        holder.numberView.setText(item.get("pyaAccountBillId"));
        // Status is the only field passed through util.getDictLabel, which takes the activity as
        // its context.
        holder.statusView.setText(util.getDictLabel(this.activity, item.get("accountBillStatus")));
        holder.totalMoneyView.setText(util.formatYuan(item.get("totalFee")));
        // The adjustment, like the withholding below, goes through the signed formatter, while the
        // other fees use formatYuan.
        holder.adjustMoneyView.setText(util.formatSignedYuan(item.get("totalAdjustFee")));
        holder.receiMoneyView.setText(util.formatYuan(item.get("totalPayableFee")));
        holder.realityReceiMoneyView.setText(util.formatYuan(item.get("totalPaymentFee")));
        holder.paidFeeView.setText(util.formatYuan(item.get("totalPaidFee")));
        holder.unpaidFeeView.setText(util.formatYuan(item.get("totalUnpaidFee")));
        holder.countView.setText(item.get("waybillCount"));
        // Joins the begin and end dates with 至; by Java string concatenation a missing key appears
        // as the text null.
        holder.timeView.setText(item.get("waybillBeginDate") + " 至 " + item.get("waybillEndDate"));
        String totalWithHoldFee = item.get("totalWithholdFee");
        // The withholding row shows only for a non-empty value other than the exact string 0, so 0
        // hides it but 0.00 shows it. The else branch is needed because a recycled row may still
        // be visible from an earlier record.
        if(!TextUtils.isEmpty(totalWithHoldFee)&&!totalWithHoldFee.equals("0")){
            holder.withholdLayout.setVisibility(View.VISIBLE);
            holder.withholdMoneyView.setText(util.formatSignedYuan(totalWithHoldFee));
        }else{
            holder.withholdLayout.setVisibility(View.GONE);
        }


    }


    @Override
    public RecyclerView.ViewHolder n(ViewGroup parent, int viewType) {

        // Passing parent with attach set to false gives the row the parent's layout parameters
        // while leaving the attaching to the list.
        View v = LayoutInflater.from(activity).inflate(R.layout.unagree_settle_adapter, parent, false);

        return new SettleIngHolder(v);
    }

    @Override
    public int z() {
        return this.items.size();
    }

    @Override
    public void l(RecyclerView.ViewHolder holder1, int position) {
        SettleIngHolder holder = (SettleIngHolder) holder1;

        // Both steps read items at the same position, so position must be within the list's size.
        bindClickListeners(holder, position);

        bindData(holder, position);
    }

}
