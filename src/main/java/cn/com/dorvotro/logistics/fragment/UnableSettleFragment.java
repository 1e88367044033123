/*
 * Lists the unsettled statement bills in pages, with pull-to-refresh and load-more. reload resets
 * the list to page 1 and calls loadData, which sends an authorized GET; handleResponse then
 * appends the returned rows and works out the page count. loadMore requests the next page only
 * while pages remain. A handler message 3001 carrying a row map opens the detail screen for
 * request 4001, and an OK result for that request calls reload again. activity is set in onCreate
 * and must be set before onCreateView calls initView.
 */
package cn.com.dorvotro.logistics.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import base.http.auth.token.constant.AuthConstants;
import cn.com.dorvotro.base.BaseFragment;
import cn.com.dorvotro.logistics.adapter.UnableSettleAdapter;
import cn.com.dorvotro.logistics.driver.HomePage.statement.AgreeSettleDetailActivity;
import cn.com.dorvotro.logistics.driver.HomePage.statement.StatementListActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.enums.HttpMethodEnum;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.LogUtil;
import cn.com.dorvotro.logistics.utils.util;

import com.afollestad.materialdialogs.MaterialDialog;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class UnableSettleFragment extends BaseFragment implements UltimateRecyclerView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    @ViewInject(R.id.recycler)
    UltimateRecyclerView recyclerView;

    @ViewInject(R.id.tvTotal)
    TextView totalText;

    private View rootView;
    private Activity activity;
    private MaterialDialog waitDialog;
    private SharedPreferences sharedPreferences;
    /**
     * One-based. It is reset to 1 by reload and raised by loadMore before the request for that
     * page is sent.
     */
    int pageNum = 1;
    int pageSize = 30;
    /**
     * Computed from the server total in handleResponse and stays 0 until the first successful
     * response, so loadMore does nothing before then.
     */
    private int totalPages;
    private UnableSettleAdapter adapter;
    private List<Map<String, String>> dataList = new ArrayList<>();

    /**
     * Exposed through getHandler. Message 3001 must carry a Map whose "pyaAccountBillId" becomes
     * the statement id passed to the detail screen.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 3001) {
                Map<String, String> item = (Map<String, String>) msg.obj;
                Intent intent = new Intent();
                // The detail screen class is chosen by the host activity's type: the Mine variant
                // when hosted in the Mine StatementListActivity, otherwise the HomePage one.
                intent.setClass(activity, activity instanceof cn.com.dorvotro.logistics.driver.Mine.statement.StatementListActivity ? cn.com.dorvotro.logistics.driver.Mine.statement.AgreeSettleDetailActivity.class : AgreeSettleDetailActivity.class);
                intent.putExtra("INTENT_PARAMS_STATEMENT_ID", item.get("pyaAccountBillId"));
                // Started from the fragment, so the result arrives in this fragment's
                // onActivityResult under request code 4001.
                startActivityForResult(intent, 4001);
            }

        }
    };

    //加载对账单列表
    private void loadData() {
        // Without a token nothing is sent and no dialog is shown, so the list keeps whatever
        // reload or earlier pages left in it.
        if (TextUtils.isEmpty(sharedPreferences.getString("token", ""))) {
            LogUtil.log("token不能为空。");
            return;
        }
        String httpUrl = getString(R.string.fss_server_url) + "fsspya/accountBill/list?";

        RequestParams rp = new RequestParams(httpUrl);
        rp.addHeader("Authorization", AuthConstants.TOKEN_PREFIX + sharedPreferences.getString("token", ""));
        rp.addBodyParameter("pageNum", String.valueOf(pageNum));
        rp.addBodyParameter("pageSize", String.valueOf(pageSize));
        //状态，1-未结算
        rp.addBodyParameter("accountBillStatus", "1");
        // Driver accounts must have a truck team id and otherwise stop with an alert. Other
        // accounts send fss_id even when it is empty.
        if (util.hasDriverRole(getActivity())) {
            String id = sharedPreferences.getString("fss_truck_team_id", "");
            if (TextUtils.isEmpty(id)) {
                util.createAlertDialog(activity, "车队ID不能为空。请联系管理员！").show();
                return;
            }
            rp.addBodyParameter("receiptId", id);
        } else {
            rp.addBodyParameter("receiptId", sharedPreferences.getString("fss_id",""));
        }

        HttpRequestHelper helper = new HttpRequestHelper(activity);
        helper.setMethod(HttpMethodEnum.GET);
        util.requestWithDialog(activity, helper, waitDialog, "正在获取数据...");
        helper.request(rp, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                waitDialog.dismiss();
                handleResponse(result);
            }
        });
    }

    private void initView() {
        sharedPreferences = activity.getSharedPreferences(SharedPrefNames.userInfoPrefsName, Context.MODE_PRIVATE);
        waitDialog = util.createLoadingDialog(activity);
        adapter = new UnableSettleAdapter(activity, this, dataList);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.o();
        recyclerView.setDefaultOnRefreshListener(this);
        recyclerView.setAdapter(adapter);

        reload();
    }

    private void handleResponse(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.getString("code");
            String msg = jsonObject.getString("msg");
            // Integer.valueOf parses the code string, so "200" matches while any other value falls
            // through to the alert showing msg.
            if (Integer.valueOf(code) == 200) {
                List<Map<String, String>> list = new ArrayList<>();
                JSONArray array = jsonObject.getJSONArray("rows");
                //STEP 总条数
                totalText.setText("共" + jsonObject.getInt("total") + "条记录");
                //STEP 总页数
                totalPages = jsonObject.getInt("total") / pageSize;
                if (jsonObject.getInt("total") % pageSize > 0) {
                    totalPages++;
                }

                // Each row becomes a flat map of string values, with the same key names the server
                // used.
                for (int i = 0; i < array.length(); i++) {
                    Map<String, String> item = new HashMap();
                    JSONObject jItem = array.getJSONObject(i);
                    Iterator<String> iterator = jItem.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = CommonTools.getJsonString(jItem, key, "");
                        item.put(key, value);
                    }
                    list.add(item);
                }

                if (list.size() > 0) {
                    recyclerView.k();
                    // Rows are appended, not replaced; reload clears dataList before page 1 so
                    // earlier pages are not repeated.
                    dataList.addAll(list);
                }

                adapter.notifyDataSetChanged();

                // The empty-state call happens only when the first page is empty. An empty later
                // page just leaves the rows already loaded.
                if (list.size() == 0 && pageNum == 1) {
                    recyclerView.u();
                }

            } else {
                util.createAlertDialog(activity, msg).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            util.createAlertDialog(activity, e.getMessage()).show();
        }
    }

    @Override
    public void onRefresh() {
        reload();
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        // Example: after page 1 with totalPages 3, pageNum becomes 2 before loadData, so the
        // request asks for page 2; once pageNum reaches 3 no request is made.
        if (totalPages > pageNum) {
            pageNum++;
            loadData();
        }
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Shared by initView, pull-to-refresh and the detail screen's OK result. Clearing and
     * notifying before the request avoids showing stale rows while the new page 1 loads.
     */
    void reload() {
        dataList.clear();
        adapter.notifyDataSetChanged();
        pageNum = 1;
        loadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only an OK result for the 4001 detail request triggers a reload; cancelled or other
        // results leave the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 4001) {
                //刷新结算列表
                reload();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored here because initView, which runs from onCreateView, needs it for preferences,
        // the dialog and the adapter.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.unable_settle_fragment, null);
        x.view().inject(this, rootView);

        initView();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
