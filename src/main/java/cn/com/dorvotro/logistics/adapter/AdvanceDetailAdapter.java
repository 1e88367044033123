/*
 * Lists settlement rows read-only, each a map of strings, showing the waybill date range, amount,
 * plan pay date and actual pay date. The constructor keeps the caller's list by reference, or an
 * empty list for null. Each bind first attaches a click listener that sends the row map to the
 * activity's handler as message 3001, then fills the texts.
 */
package cn.com.dorvotro.logistics.adapter;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.dorvotro.logistics.driver.HomePage.advance.AdvanceDetailActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.utils.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AdvanceDetailAdapter extends com.marshalchen.ultimaterecyclerview.d_2 {
    private AdvanceDetailActivity activity;
    private List<Map<String, String>> dataList;

    public AdvanceDetailAdapter(AdvanceDetailActivity activity, List<Map<String, String>> dataList) {
        this.activity = activity;
        if (dataList != null) {
            this.dataList = dataList;
        } else {
            this.dataList = new ArrayList<>();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.advance_detail_adapter, parent, false);
        AdvanceDetailHolder holder = new AdvanceDetailHolder(view);
        return holder;
    }

    @Override
    public void l(RecyclerView.ViewHolder holder, int position) {
        AdvanceDetailHolder detailHolder = (AdvanceDetailHolder)holder;
        bindListeners(detailHolder, position);
        bindData(detailHolder, position);
    }

    @Override
    public int z() {
        return dataList.size();
    }

    private void bindListeners(AdvanceDetailHolder holder, int position) {
        final Map<String, String> dataObj = dataList.get(position);
        // The listener captures this row's map and replaces the one left on a reused holder, so a
        // tap always reports the row now shown.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = Message.obtain();
                message.what = 3001;
                message.obj = dataObj;
                activity.getHandler().sendMessage(message);
            }
        });
    }

    private void bindData(AdvanceDetailHolder holder, int position) {
        Map<String, String> dataObj = dataList.get(position);

        // The waybill dates sit in a nested JSON string under itrPyaAccountBillVo. A null or
        // unparsable string, or a missing date key, throws, and the catch shows "--" so the bind
        // still completes.
        try{
            String itrPyaAccountBillVo = dataObj.get("itrPyaAccountBillVo");
            JSONObject jsonObject = new JSONObject(itrPyaAccountBillVo);
            String billTime = jsonObject.getString("waybillBeginDate")+"至"+jsonObject.getString("waybillEndDate");
            holder.dateText.setText(billTime);
        }catch (Exception e){
            e.printStackTrace();
            holder.dateText.setText("--");
        }
        // The remaining fields come straight from the row map; the plan and actual pay dates are
        // shown as stored, with no formatting.
        holder.moneyText.setText(util.formatYuan(dataObj.get("settlementAmount")));
        holder.planPayDateText.setText(dataObj.get("planPayDate"));
        holder.realPayDateText.setText(dataObj.get("actualPayDate"));
    }

    /**
     * Views are filled by xUtils injection from the annotated ids; every bind sets all four texts
     * again, since holders are reused.
     */
    class AdvanceDetailHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tvDate)
        TextView dateText;
        @ViewInject(R.id.tvMoney)
        TextView moneyText;
        @ViewInject(R.id.tvPlanPayDate)
        TextView planPayDateText;
        @ViewInject(R.id.tvRealPayDate)
        TextView realPayDateText;
        @ViewInject(R.id.llView)
        LinearLayout layout;

        public AdvanceDetailHolder(View view) {
            super(view);
            x.view().inject(this, view);
        }
    }
}
