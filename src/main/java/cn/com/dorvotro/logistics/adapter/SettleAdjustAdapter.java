/*
 * Shows settlement adjustment records, each a map of strings, in a list built on d_2. n inflates
 * settle_adjust_adapter into an AdjustHolder, and l binds the row at a position. z gives the row
 * count from the same list. Each row shows the signed fee, the label and the remark.
 */
package cn.com.dorvotro.logistics.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.dorvotro.logistics.driver.HomePage.statement.SettleAdjustActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.utils.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 结算调整记录适配器
 */
public class SettleAdjustAdapter extends com.marshalchen.ultimaterecyclerview.d_2 {

    private Activity activity;

    /* 结算调整记录 */
    private List<HashMap<String, String>> adjustList;

    public SettleAdjustAdapter(Activity activity, List<HashMap<String, String>> adjustList) {
        this.activity = activity;

        // A null list is replaced by an empty one, so z returns 0 instead of failing.
        if (adjustList != null)
            this.adjustList = adjustList;
        else
            this.adjustList = new ArrayList<HashMap<String, String>>();
    }

    private void bindData(AdjustHolder holder, int position) {
        Map<String, String> item = adjustList.get(position);

        // The fee string is formatted by util.formatSignedYuan, while the label is shown exactly
        // as stored.
        holder.adjustFeeText.setText(util.formatSignedYuan(item.get("adjustFee")));
        holder.dictLabelText.setText(item.get("dictLabel"));
        String remark = item.get("remark");
        // A null or empty remark becomes a dash, so "" shows as "—" and the remark cell is not
        // left blank.
        if (TextUtils.isEmpty(remark))
            remark = "—";
        holder.remarkText.setText(remark);
    }

    @Override
    public void l(RecyclerView.ViewHolder holder, int position) {
        // n always returns an AdjustHolder, which is what makes this cast hold.
        AdjustHolder h = (AdjustHolder) holder;
        bindEmptyView(h, position);
        bindData(h, position);
    }

    @Override
    public RecyclerView.ViewHolder n(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.settle_adjust_adapter, parent, false);
        return new AdjustHolder(view);
    }

    @Override
    public int z() {
        return adjustList.size();
    }

    private void bindEmptyView(AdjustHolder h, int position) {
    }

    class AdjustHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tvName)
        TextView dictLabelText;     //名称
        @ViewInject(R.id.tvMoney)
        TextView adjustFeeText; //金额
        @ViewInject(R.id.tvRemark)
        TextView remarkText;        //描述

        public AdjustHolder(View itemView) {
            super(itemView);
            // Injection fills the three TextViews by id from the inflated item view.
            x.view().inject(this, itemView);
        }
    }

}
