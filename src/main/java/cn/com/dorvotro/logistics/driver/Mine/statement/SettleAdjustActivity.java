/*
 * Shows the adjustment items of one settlement, using only two intent extras: SETTLE_ADJUST_LIST
 * for the rows and SETTLE_DATA for the bill number and total adjustment shown above them. If
 * either extra is missing, the screen shows a toast and closes. Pull-to-refresh rebuilds the list
 * from the extra again. Load-more only moves the page counter and fetches nothing.
 */
package cn.com.dorvotro.logistics.driver.Mine.statement;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.adapter.SettleAdjustAdapter;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.utils.util;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SettleAdjustActivity extends BaseActivity implements UltimateRecyclerView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    @ViewInject(R.id.tvTitle)
    TextView titleView;
    @ViewInject(R.id.tvNumber)
    TextView numberView;
    @ViewInject(R.id.tvAdjust)
    TextView adjustView;
    @ViewInject(R.id.recycler)
    UltimateRecyclerView recyclerView;

    private Context context;
    private SettleAdjustAdapter adapter;
    private HashMap<String, String> settleData;
    private int pageCount;
    int currentPage = 1;
    private List<HashMap<String, String>> adjustList = new ArrayList<>();

    private void loadIntentData() {
        // This replaces the field's initial empty list with the list from the intent.
        adjustList = (List<HashMap<String, String>>) getIntent().getSerializableExtra("SETTLE_ADJUST_LIST");
        settleData = (HashMap<String, String>) getIntent().getSerializableExtra("SETTLE_DATA");
        // finish() does not stop this method, so initViews checks the same condition again before
        // using either value.
        if((adjustList == null) || (settleData == null)){
            Toast.makeText(context, "数据不能为空", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void initViews() {
        titleView.setText("调整项详情");
        // Assigned before loadIntentData, which needs context for its toast.
        context = this;

        loadIntentData();
        if ((adjustList == null) || (settleData == null)) {
            return;
        }

        util.setStatusBar(this);

        //数据源 adapter
        adapter = new SettleAdjustAdapter(this, adjustList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.o();
        recyclerView.setDefaultOnRefreshListener(this);
        recyclerView.setAdapter(adapter);

        //设置数据
        numberView.setText(settleData.get("pyaAccountBillId"));
        adjustView.setText(util.formatYuan(settleData.get("totalAdjustFee")));
    }

    // 重置页标
    private void resetPaging() {
        // The copy is built before adjustList is cleared, so the rows to restore are held apart
        // from the list being emptied.
        List<HashMap<String, String>> reloaded = new ArrayList<>(
                (List<HashMap<String, String>>) getIntent().getSerializableExtra("SETTLE_ADJUST_LIST"));
        adjustList.clear();
        adjustList.addAll(reloaded);
        currentPage = 1;
        adapter.notifyDataSetChanged();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Event({R.id.btnLeft})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settle_adjust_activity);
        x.view().inject(this);
        initViews();
    }

    @Override
    public void loadMore(int firstVisibleItem, int listItemCount) { //假分页，用来处理上拉加载
        // The counter moves only while pageCount is greater than currentPage, and no rows are
        // added here.
        if (pageCount > currentPage)
            currentPage++;
    }

    @Override
    public void onRefresh() {
        resetPaging();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
