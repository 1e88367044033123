/*
 * Shows the signed-in user's financing bills as a paged pull-to-refresh list and opens a detail
 * screen when a row is tapped. loadLoanBills posts the phone and password stored in the user-info
 * preferences together with currentPage and pageSize. It turns each returned bill into a string
 * map, appends it to records (the list the adapter shows), and advances currentPage after a
 * successful page. The isLoading flag is shared by the pull-down, last-item and onResume paths:
 * each sets it false before requesting and the response callback sets it true again. onResume
 * clears the list and reloads from page 1, which is also how the first page is loaded.
 */
package cn.com.dorvotro.logistics.driver.Mine.statement;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.adapter.LoanBillListAdapter;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.LogUtil;

import base.stats.page.PageStatistics;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FinancialRecordActivity extends BaseActivity {
    @ViewInject(R.id.tvTitle)            TextView titleView;
    @ViewInject(R.id.ptrListView)        PullToRefreshListView listView;

    private Context context = this;
    private LoanBillListAdapter adapter;
    private SharedPreferences prefs;
    /**
     * Next page to request, 1-based; reset to 1 by pull-down and onResume, and advanced only after
     * a response with state "1".
     */
    private int currentPage = 1;
    private int pageSize = 10;
    /**
     * Filled from PAGECOUNT on each successful page and 0 until then; the last-item listener
     * compares it with currentPage to decide whether more pages exist.
     */
    private int totalPages = 0;
    private List<Map<String, String>> records = new ArrayList<>();
    /**
     * True means no request is in flight; callers set it false just before calling loadLoanBills.
     */
    private boolean isLoading = true; //标识 是否可以同时请求

    @Event(type = View.OnClickListener.class,
            value = {R.id.btnLeft, R.id.btnRight})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
        }
    }

    private void initViews() {
        // Injection must run first, otherwise titleView and listView are still null on the next
        // lines.
        x.view().inject(this);

        titleView.setText("融资管理");
        // Mode 0 is MODE_PRIVATE; prefs must be set before loadLoanBills reads the stored phone
        // and password, which holds because onResume runs after onCreate.
        prefs = getSharedPreferences(SharedPrefNames.userInfoPrefsName, 0);
        initListView();
    }

    // 初始 listview, 设置listview的上下刷新事件.
    private void initListView() {
        // The adapter is given the same records list that loadLoanBills fills, so adding rows and
        // calling notifyDataSetChanged is enough to show them.
        adapter = new LoanBillListAdapter(context, records);
        listView.setAdapter(adapter);
        // 设置单个元素的点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: tapping the first bill gives position 1, which maps to records index 0;
                // the whole row map is passed as a Serializable extra.
                Intent intent = new Intent(context, LoanBillDetailActivity.class)
                        .putExtra("LOAN_BILL", (Serializable) records.get(position - 1));//position从1开始
                startActivity(intent);
            }
        });

        // 设置监听下拉的事件
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // While a load is running, a new pull only closes the indicator and starts no
                // second request.
                if (isLoading) {
                    isLoading = false;
                    // Old rows are not cleared here; the callback clears them only when the list
                    // is still refreshing, so they stay visible until page 1 arrives.
                    currentPage = 1;
                    loadLoanBills();
                } else {
                    listView.onRefreshComplete();
                }
            }
        });

        // 设置监听上拉的事件
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // 设置加载更多
                if (currentPage > totalPages) {
                    Toast.makeText(context, R.string.already_no_data, Toast.LENGTH_SHORT).show();
                } else {
                    // A scroll to the end during a running request is ignored without a message.
                    if (isLoading) {
                        isLoading = false;
                        loadLoanBills();
                    }
                }
            }
        });
    }

    //加载融资管理的列表
    private void loadLoanBills() {
        String url = getString(R.string.server_url) + "api/wlpt/frloanbill/loanbillList?";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("USERNAME", prefs.getString("phone", null));
        params.addBodyParameter("PASSWORD", prefs.getString("password", null));
        params.addBodyParameter("CURRENTPAGE", String.valueOf(currentPage));
        params.addBodyParameter("SHOWCOUNT", String.valueOf(pageSize));
        new HttpRequestHelper(this).request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String response) {
                // Reset before parsing, so a failed state or a JSON error still allows the next
                // pull or scroll to request again.
                isLoading = true;
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    LogUtil.log(jsonObj.toString());
                    String message = jsonObj.getString("message");
                    String state = jsonObj.getString("state");

                    // This endpoint reports success as the string "1".
                    if ("1".equals(state)) {
                        totalPages = jsonObj.getInt("PAGECOUNT");
                        // Only a pull-down leaves the list refreshing, so page 1 replaces the old
                        // rows there, while a load-more page is appended. Calling
                        // onRefreshComplete here makes the check after the try block false on this
                        // path.
                        if (listView.isRefreshing()) {
                            listView.onRefreshComplete();
                            records.clear();
                        }
                        JSONArray billArr = jsonObj.getJSONArray("loanbillList");
                        for (int i = 0; i < billArr.length(); i++) {
                            Map<String, String> item = new HashMap<>();
                            JSONObject billObj = billArr.getJSONObject(i);

                            // Missing fields default to "" for ids and dates and "0" for amounts
                            // and status codes, so LoanBillDetailActivity can parse STATUS as an
                            // int.
                            item.put("LOAN_BILL_ID", CommonTools.getJsonString(billObj, "LOAN_BILL_ID", ""));
                            item.put("LOAN_APPLY_ID", CommonTools.getJsonString(billObj, "LOAN_APPLY_ID", ""));
                            item.put("PAYMENT_ID", CommonTools.getJsonString(billObj, "PAYMENT_ID", ""));
                            item.put("PRODUCT_ID", CommonTools.getJsonString(billObj, "PRODUCT_ID", ""));

                            item.put("ADVANCE_DAY", CommonTools.getJsonString(billObj, "ADVANCE_DAY", "0"));
                            item.put("DUE_AMOUNT", CommonTools.getJsonString(billObj, "DUE_AMOUNT", "0"));
                            item.put("APPLY_AMOUNT", CommonTools.getJsonString(billObj, "APPLY_AMOUNT", "0"));
                            item.put("APPLY_TIME", CommonTools.getJsonString(billObj, "APPLY_TIME", ""));

                            item.put("STATUS", CommonTools.getJsonString(billObj, "STATUS", "0"));
                            item.put("CONFIRM_STATUS", CommonTools.getJsonString(billObj, "CONFIRM_STATUS", "0"));
                            item.put("STATEMENT_ID", CommonTools.getJsonString(billObj, "STATEMENT_ID", ""));
                            item.put("PAY_PERIOD", CommonTools.getJsonString(billObj, "PAY_PERIOD", ""));
                            item.put("DUE_TIME", CommonTools.getJsonString(billObj, "DUE_TIME", ""));
                            item.put("REAL_PAY_TIME", CommonTools.getJsonString(billObj, "REAL_PAY_TIME", ""));
                            item.put("REAL_PAY_AMOUNT", CommonTools.getJsonString(billObj, "REAL_PAY_AMOUNT", "0"));
                            records.add(item);
                        }
                        if (records.size() > 0) {
                            adapter.notifyDataSetChanged();
                        }
                        // Advanced even if the page held no bills.
                        currentPage++; // 加载更多
                    } else {
                        Toast.makeText(context, "获取融资管理失败！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    LogUtil.log(e.toString());
                }
                // Closes the pull indicator on the failure and exception paths, which skip the
                // close inside the success branch.
                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_financial_record);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageStatistics.onPagePause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageStatistics.onPageResume(this);
        // Also runs right after onCreate, so every return to this screen discards the loaded pages
        // and starts again from page 1.
        currentPage = 1;
        records.clear();
        adapter.notifyDataSetChanged();
        // Marks a request as in flight before loading, matching the other callers of
        // loadLoanBills.
        isLoading = false;
        loadLoanBills();
    }
}
