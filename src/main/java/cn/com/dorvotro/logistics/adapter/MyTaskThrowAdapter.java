/*
 * Lists waybills with a reported exception in a recycler view, one row per map. Rows are created
 * by the inflate method and counted from the list size. The bind method attaches listeners and
 * then sets text. Both the row and its relieve button start AbnormalRelieveActivity for a result,
 * passing the waybill number and the whole row map, so the target screen receives every field of
 * the waybill. The exception label is set by util from the numeric UNUSUAL_TYPE.
 */
package cn.com.dorvotro.logistics.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.dorvotro.logistics.driver.HomePage.MyTask.AbnormalRelieveActivity;
import cn.com.dorvotro.logistics.driver.HomePage.MyTask.MyTaskActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.utils.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 运单异常
 */
public class MyTaskThrowAdapter extends com.marshalchen.ultimaterecyclerview.d_2 {

    /**
     * One map per waybill; this is the caller's list, or an empty list when null was passed.
     */
    private List<Map<String, String>> items;
    private Activity activity;

    /**
     * @param parent      父容器
     * @param mDataSource 存储的数据源
     */
    public MyTaskThrowAdapter(MyTaskActivity parent, List<Map<String, String>> mDataSource) {
        this.activity = parent;
        if (mDataSource != null) {
            items = mDataSource;
        } else {
            items = new ArrayList<>();
        }
    }

    @Override
    public RecyclerView.ViewHolder n(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.mytask_throw_adapter, parent, false);
        return new ThrowViewHolder(v);
    }

    @Override
    public int z() {
        return items.size();
    }

    @Override
    public void l(RecyclerView.ViewHolder holder, int position) {
        ThrowViewHolder viewHolder = (ThrowViewHolder) holder;
        bindClicks(viewHolder, position);
        bindData(viewHolder, position);
    }

    private void bindClicks(ThrowViewHolder viewHolder, int position) {

        // Captured by both listeners; rebinding a recycled holder replaces them, so clicks follow
        // the row currently shown.
        final Map item = items.get(position);

        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(activity, AbnormalRelieveActivity.class);
                i.putExtra("WAYBILLNUMBER", (String) item.get("WAYBILL_NUMBER"));
                // The raw map goes in as a Serializable extra, so the list must hold a
                // Serializable map type such as HashMap; otherwise this cast throws
                // ClassCastException.
                i.putExtra("WAYBILLDATA", (Serializable) item);
                // Request code 6003 identifies this result in the hosting activity; the row tap
                // and the button launch the same request.
                activity.startActivityForResult(i, 6003);
            }
        });

        viewHolder.relieveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(activity, AbnormalRelieveActivity.class);
                i.putExtra("WAYBILLNUMBER", (String) item.get("WAYBILL_NUMBER"));
                i.putExtra("WAYBILLDATA", (Serializable) item);
                activity.startActivityForResult(i, 6003);
            }
        });

    }

    private void bindData(ThrowViewHolder viewHolder, int position) {

        Map<String, String> item = items.get(position);

        viewHolder.startAddress.setText(util.getFromCity(item));
        viewHolder.endAddress.setText(util.getToCity(item));

        viewHolder.transNum.setText(item.get("BOOKINGNOTE_NUMBERS"));

        // STATUS here and UNUSUAL_TYPE below must both parse as integers, or binding the row
        // throws NumberFormatException.
        util.setOrderStatusStyle(activity, viewHolder.status, Integer.valueOf(item.get("STATUS")));

        // 异常类型
        util.setIncidentText(viewHolder.throwType, Integer.valueOf(item.get("UNUSUAL_TYPE")));
    }

    /**
     * Views of one row, found once when the row is inflated.
     */
    class ThrowViewHolder extends RecyclerView.ViewHolder {

        TextView startAddress;
        TextView endAddress;
        TextView status;
        TextView throwType;
        TextView transNum;
        Button relieveButton;
        LinearLayout itemLayout;

        public ThrowViewHolder(View itemView) {
            super(itemView);

            startAddress = itemView.findViewById(R.id.tvStartAddSmp);
            endAddress = itemView.findViewById(R.id.tvEndAddSmp);
            status = itemView.findViewById(R.id.tvStatus);
            throwType = itemView.findViewById(R.id.tvThrowType);
            transNum = itemView.findViewById(R.id.tvTransNum);
            relieveButton = itemView.findViewById(R.id.btnRelieve);
            itemLayout = itemView.findViewById(R.id.llItem);

        }
    }
}
