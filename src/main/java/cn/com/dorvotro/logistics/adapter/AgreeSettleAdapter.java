/*
 * Binds a list of settlement records, each a string map, into rows inflated from
 * agree_settle_adapter. For each position, l first attaches the click handlers and then fills the
 * text views, and both steps read the same map from items. A tap on the whole row or on the
 * reconcile button sends message 5002, carrying that map, to the owning fragment's handler, so the
 * fragment decides what happens next. The withholding row appears only when a nonzero amount is
 * present, and it is hidden again for rows that have none.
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
import cn.com.dorvotro.logistics.fragment.AgreeSettleFragment;
import cn.com.dorvotro.logistics.utils.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AgreeSettleAdapter extends com.marshalchen.ultimaterecyclerview.d_2 {
    private Activity activity;
    private List<Map<String,String>> items;
    private AgreeSettleFragment fragment;

    /**
     * A null list is replaced with an empty one, so z reports 0 rows instead of failing on
     * items.size().
     */
    public AgreeSettleAdapter(Activity activity, AgreeSettleFragment agreeSettleFragment, List<Map<String, String>> items) {
        this.activity = activity;
        this.fragment = agreeSettleFragment;
        if(items!=null)
            this.items = items;
        else
            this.items = new ArrayList<>();
    }

    @Override
    public void l(RecyclerView.ViewHolder holder, final int position) {
        // The cast relies on each holder coming from n, which only ever builds an
        // AgreeSettleViewHolder.
        AgreeSettleViewHolder agreeSettleViewHolder = (AgreeSettleViewHolder) holder;
        setBindClick(agreeSettleViewHolder,position);
        setBindData(agreeSettleViewHolder,position);
    }

    private void setBindData(AgreeSettleViewHolder agreeSettleViewHolder, int position) {
        Map<String,String> item = items.get(position);
        agreeSettleViewHolder.numberText.setText(item.get("pyaAccountBillId"));
        // Fee strings are passed to util helpers for display: the adjustment and withholding go
        // through the signed formatter, and the total, payable and paid amounts go through
        // formatYuan.
        agreeSettleViewHolder.totalFeeText.setText(util.formatYuan(item.get("totalFee")));
        agreeSettleViewHolder.adjustFeeText.setText(util.formatSignedYuan(item.get("totalAdjustFee")));
        agreeSettleViewHolder.receiFeeText.setText(util.formatYuan(item.get("totalPayableFee")));
        agreeSettleViewHolder.realityReceiMoneyText.setText(util.formatYuan(item.get("totalPaymentFee")));
        agreeSettleViewHolder.countText.setText(item.get("waybillCount"));
        agreeSettleViewHolder.timeText.setText(item.get("waybillBeginDate") + " 至 " + item.get("waybillEndDate"));
        String totalWithholdFee = item.get("totalWithholdFee");
        //扣款
        if (!TextUtils.isEmpty(totalWithholdFee) && !totalWithholdFee.equals("0")) {
            agreeSettleViewHolder.withholdLayout.setVisibility(View.VISIBLE);
            agreeSettleViewHolder.withholdFeeText.setText(util.formatSignedYuan(totalWithholdFee));
        } else {
            // GONE is set explicitly because RecyclerView reuses holders, so a row bound earlier
            // with a withholding would otherwise keep that row visible.
            agreeSettleViewHolder.withholdLayout.setVisibility(View.GONE);
        }

    }

    private void setBindClick(AgreeSettleViewHolder agreeSettleViewHolder, final int position) {
        // The map is looked up once here and captured, so both listeners send this same object
        // rather than reading items again at click time.
        final Map<String,String> data = items.get(position);
        agreeSettleViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = Message.obtain();
                // Both click targets send code 5002 with the row map in obj, so the fragment's
                // handler cannot tell which of them was tapped.
                message.what = 5002;
                message.obj = data;
                fragment.getHandler().sendMessage(message);
            }
        });
        agreeSettleViewHolder.reconcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = Message.obtain();
                message.what = 5002;
                message.obj = data;
                fragment.getHandler().sendMessage(message);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder n(ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false gives the row layout params from the
        // RecyclerView while leaving the adding of the view to RecyclerView.
        View view = LayoutInflater.from(activity).inflate(R.layout.agree_settle_adapter,viewGroup,false);
        AgreeSettleViewHolder agreeSettleViewHolder = new AgreeSettleViewHolder(view);
        return agreeSettleViewHolder;
    }

    @Override
    public int z() {
        // The row count comes from the list held since construction, which is the caller's own
        // list reference when one was passed.
        return items.size();
    }

    class AgreeSettleViewHolder extends RecyclerView.ViewHolder{
        @ViewInject(R.id.tvNumber)
        TextView numberText;//结算单单号
        @ViewInject(R.id.tvTotalMoney)
        TextView totalFeeText;//总金额
        @ViewInject(R.id.tvAdjustMoney)
        TextView adjustFeeText;//调整金额
        @ViewInject(R.id.tvWithholdMoney)
        TextView withholdFeeText;// 扣款金额
        @ViewInject(R.id.tvReceiMoney)
        TextView receiFeeText;// 应收金额
        @ViewInject(R.id.tvRealityReceiMoney)
        TextView realityReceiMoneyText;// 实收金额
        @ViewInject(R.id.tvCount)
        TextView countText;// 运单数目
        @ViewInject(R.id.tvTime)
        TextView timeText;// 时间
        @ViewInject(R.id.llWithhold)
        LinearLayout withholdLayout;// 扣款
        @ViewInject(R.id.btnReconc)
        Button reconcButton;// 对帐明细
        @ViewInject(R.id.llView)
        LinearLayout contentLayout;// 整个条目

        public AgreeSettleViewHolder(View itemView) {
            super(itemView);
            // xUtils fills each @ViewInject field by finding its id inside itemView; the fields
            // stay null until this call runs.
            x.view().inject(this,itemView);
        }
    }
}
