/*
 * Lists waybills whose upload was rejected in a recycler view, one row per map in the supplied
 * list. The inflate method builds a NotPassViewHolder, the count method reports the list size, and
 * the bind method first attaches click handlers and then fills the row's text from its map. The
 * reload button sends the waybill number to ReUploadActivity and waits for a result. Tapping the
 * row opens WaybillRecordActivity with the number and the from and to city labels that util
 * derives from the same map.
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

import cn.com.dorvotro.logistics.driver.HomePage.MyTask.ReUploadActivity;
import cn.com.dorvotro.logistics.driver.HomePage.WaybillRecords.WaybillRecordActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.fragment.MyTaskUndoFragment;
import cn.com.dorvotro.logistics.utils.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyTaskNotPassAdapter extends com.marshalchen.ultimaterecyclerview.d_2 {

    /**
     * Row data, one map per waybill keyed by server field names; never null after construction.
     */
    private List<Map<String, String>> items;

    private Activity activity;

    /**
     * @param fragment    父fragment
     * @param mDataSource 存储的数据源
     */
    public MyTaskNotPassAdapter(Activity activity, MyTaskUndoFragment fragment, List<Map<String, String>> mDataSource) {
        this.activity = activity;
        // The caller's list is kept, not copied, so later changes to it change what the count and
        // bind methods see; null becomes an empty list, giving a count of 0.
        if (mDataSource != null) {
            items = mDataSource;
        } else {
            items = new ArrayList<>();
        }
    }

    @Override
    public RecyclerView.ViewHolder n(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.mytaskundo_adapter, parent, false);
        return new NotPassViewHolder(v);
    }

    @Override
    public int z() {
        return items.size();
    }

    @Override
    public void l(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because the inflate method only ever creates NotPassViewHolder instances.
        NotPassViewHolder viewHolder = (NotPassViewHolder) holder;
        bindClicks(viewHolder, position);
        bindData(viewHolder, position);
    }

    private void bindClicks(NotPassViewHolder viewHolder, int position) {

        // Read at bind time and captured by both listeners; each bind replaces the listeners, so a
        // recycled holder acts on the row it now shows.
        final Map item = items.get(position);

        // 重新上传
        viewHolder.reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(activity, ReUploadActivity.class);
                i.putExtra("WAYBILLNUMBER", (String) item.get("WAYBILL_NUMBER"));
                // Request code 6001 lets the hosting activity tell this result apart in its result
                // callback.
                activity.startActivityForResult(i, 6001);
            }
        });

        // 查看详情
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(activity, WaybillRecordActivity.class);
                i.putExtra("WAYBILLNUMBER", (String) item.get("WAYBILL_NUMBER"));
                i.putExtra("WAYBILL_FROM_ALIAS", util.getFromCity(item));
                i.putExtra("WAYBILL_TO_ALIAS", util.getToCity(item));
                activity.startActivity(i);

            }
        });
    }

    private void bindData(NotPassViewHolder viewHolder, int position) {

        Map<String, String> item = items.get(position);

        viewHolder.startAddress.setText(util.getFromCity(item));
        viewHolder.endAddress.setText(util.getToCity(item));

        // REMARKS_SECTION must be present, since trim on null throws; spaces around the rejection
        // text are dropped.
        viewHolder.failText.setText(item.get("REMARKS_SECTION").trim());
        viewHolder.transNum.setText(item.get("BOOKINGNOTE_NUMBERS"));

        // STATUS must be a numeric string, e.g. "3" gives 3; otherwise Integer.valueOf throws
        // NumberFormatException and the row cannot bind.
        util.setOrderStatusStyle(activity, viewHolder.status, Integer.valueOf(item.get("STATUS")));
    }

    /**
     * Holds one row's views, looked up once at inflate time so that binding does no lookups.
     */
    class NotPassViewHolder extends RecyclerView.ViewHolder {

        private TextView startAddress;
        private TextView endAddress;
        private TextView transNum;
        private TextView status;
        private TextView failText;
        private Button reloadButton;
        private LinearLayout itemLayout;

        public NotPassViewHolder(View itemView) {
            super(itemView);

            startAddress = itemView.findViewById(R.id.tvStartAddSmp);
            endAddress = itemView.findViewById(R.id.tvEndAddSmp);
            transNum = itemView.findViewById(R.id.tvTransNum);
            status = itemView.findViewById(R.id.tvStatus);
            failText = itemView.findViewById(R.id.tvFailText);
            reloadButton = itemView.findViewById(R.id.btnReload);
            itemLayout = itemView.findViewById(R.id.llItem);
        }
    }

}
