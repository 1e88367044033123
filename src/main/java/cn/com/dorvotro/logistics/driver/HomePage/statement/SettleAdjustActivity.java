/*
 * Shows the adjustment items of one statement, using only the lists that AgreeSettleDetailActivity
 * passes in the SETTLE_ADJUST_LIST and SETTLE_DATA extras. initView reads both extras, closes the
 * screen if either is missing, binds the list to the recycler adapter and fills the header with
 * the bill id and the signed total adjustment. Pull-to-refresh rebuilds the list from the same
 * extra without any network call.
 */
package cn.com.dorvotro.logistics.driver.HomePage.statement;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.adapter.SettleAdjustAdapter;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.utils.CustomToast;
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
    private SettleAdjustAdapter adapter;
    private Context context;
    /**
     * page starts at 1, is reset by resetList and goes up in loadMore only while it is below
     * totalPages.
     */
    private int totalPages;
    int page = 1;
    /**
     * Replaced by the intent list in loadIntentData; resetList then refills this same list in
     * place before notifying the adapter.
     */
    private List<HashMap<String, String>> adjustList = new ArrayList<HashMap<String,String>>();
    private HashMap<String, String> settleData;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * finish() does not end this method or its caller, so initView checks for null again before
     * using either value.
     */
    private void loadIntentData(){
        adjustList = (List<HashMap<String, String>>) getIntent().getSerializableExtra("SETTLE_ADJUST_LIST");
        settleData = (HashMap<String, String>) getIntent().getSerializableExtra("SETTLE_DATA");
        if(adjustList==null||settleData==null){
            CustomToast cts = new CustomToast(context);
            cts.showMessage("数据不能为空");
            finish();
        }
    }

    private void initView() {
        titleView.setText("调整项详情");
        context = this;
        loadIntentData();
        // Stops setup when an extra was missing, so no adapter or listeners are set on a closing
        // screen.
        if(adjustList==null||settleData==null){
            return;
        }
        util.createLoadingDialog(SettleAdjustActivity.this);
        adapter = new SettleAdjustAdapter(SettleAdjustActivity.this,adjustList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        recyclerView.setOnLoadMoreListener(this);
        recyclerView.o();
        recyclerView.setDefaultOnRefreshListener(this);
        recyclerView.setAdapter(adapter);
        numberView.setText(settleData.get("pyaAccountBillId"));
        // The header shows the bill id and the total adjustment as a signed yuan amount, both read
        // from the summary map.
        adjustView.setText(util.formatSignedYuan(settleData.get("totalAdjustFee")));
    }

    /**
     * This reloads the list received through the intent, and page starts again at 1.
     */
    private void resetList() {
        // Copying first means that clearing adjustList cannot empty the list being read, even if
        // both refer to the same object.
        List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>(
                (List<HashMap<String, String>>) getIntent().getSerializableExtra("SETTLE_ADJUST_LIST"));
        adjustList.clear();
        adjustList.addAll(items);
        page = 1;
        adapter.notifyDataSetChanged();
    }

    @Event(value = R.id.btnLeft, type = View.OnClickListener.class)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                SettleAdjustActivity.this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settle_adjust_activity);
        x.view().inject(this);

        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        resetList();
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        // The page counter only moves forward while it is below totalPages.
        if (totalPages > page) {
            page++;
        }
    }
}
