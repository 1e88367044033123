/*
 * Binds withholding adjustment rows, each a string map, for the SettleWithholdActivity passed in.
 * n inflates settle_withhold_adapter inside the parent without attaching it and wraps it in a
 * SettleWithholdHolder. l casts the holder back and hands it to bindItem, and z reports the list
 * size. Each row shows the signed adjustFee and its dictLabel.
 */
package cn.com.dorvotro.logistics.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.dorvotro.logistics.driver.HomePage.statement.SettleWithholdActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.utils.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SettleWithholdAdapter extends com.marshalchen.ultimaterecyclerview.d_2 {

    private List<HashMap<String, String>> items;
    private SettleWithholdActivity activity;

    public SettleWithholdAdapter(SettleWithholdActivity activity, List<HashMap<String, String>> items) {
        this.activity = activity;
        // A null list is replaced by an empty one, so z returns 0 and bindItem never dereferences
        // null.
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
    }

    @Override
    public RecyclerView.ViewHolder n(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Passing parent with attachToRoot false gives the row layout params from the parent while
        // leaving attachment to the RecyclerView.
        View view = inflater.inflate(R.layout.settle_withhold_adapter, parent, false);

        return new SettleWithholdHolder(view);
    }

    @Override
    public void l(RecyclerView.ViewHolder holder, int position) {
        // The cast assumes the holder came from n, which returns a SettleWithholdHolder.
        bindItem((SettleWithholdHolder) holder, position);
    }


    @Override
    public int z() {
        return items.size();
    }


    private void bindItem(SettleWithholdHolder holder, int position) {
        Map item = items.get(position);
        // formatSignedYuan receives the raw adjustFee string, and how the sign appears is left to
        // util. A missing key passes null on.
        holder.moneyView.setText(util.formatSignedYuan((String) item.get("adjustFee")));
        holder.nameView.setText((String) item.get("dictLabel"));
    }

    class SettleWithholdHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tvMoney)
        TextView moneyView;
        @ViewInject(R.id.tvName)
        TextView nameView;

        public SettleWithholdHolder(View view) {
            super(view);
            x.view().inject(this, view);
        }
    }
}
