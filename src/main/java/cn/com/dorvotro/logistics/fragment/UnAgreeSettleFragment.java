/*
 * Lists account bills whose status is in a fixed comma-separated set, page by page from the fss
 * server. It queries for the driver's truck team, or otherwise for the stored fss_id, and opens a
 * bill's detail screen when asked through its handler. initView wires the recycler and calls
 * refreshData. requestData issues a GET carrying the stored token and page values, and
 * parseResponse turns the rows into string maps appended to the list the SettleIngAdapter shows,
 * while recording the total and the page count. A generation counter guards against replies from
 * before a refresh, and currentPage is rolled back when a later page fails.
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
import cn.com.dorvotro.logistics.adapter.SettleIngAdapter;
import cn.com.dorvotro.logistics.driver.HomePage.statement.SettleDetailActivity;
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

public class UnAgreeSettleFragment extends BaseFragment implements UltimateRecyclerView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Page currently loaded, starting at 1; loadMore advances it only while it is below
     * totalPages.
     */
    int currentPage = 1;
    /**
     * Incremented on each refresh; each request takes a snapshot of it, and the callback compares
     * that snapshot with the current value.
     */
    private int requestGeneration = 0;
    /**
     * Sent as pageSize and used to turn total into totalPages.
     */
    int pageSize = 12;

    @ViewInject(R.id.recycler)
    UltimateRecyclerView recyclerView;
    @ViewInject(R.id.tvTotal)
    TextView totalText;
    private View rootView;
    private Activity activity;
    /**
     * The same instance is handed to the adapter, so it is only ever cleared or appended to.
     */
    private List<Map<String,String>> dataList = new ArrayList<Map<String,String>>();
    private SettleIngAdapter adapter;
    private SharedPreferences prefs;
    private MaterialDialog loadingDialog;
    /**
     * 0 until a successful reply arrives, which keeps loadMore idle before the first page.
     */
    private int totalPages;

    /**
     * Builds and sends the request for currentPage, using prefs from initView. It returns early
     * when no token is stored. For drivers it also returns early, with an alert, when
     * fss_truck_team_id is empty.
     */
    private void requestData() {
        String token = prefs.getString("token", "");
        if(TextUtils.isEmpty(token)){
            LogUtil.log("token不能为空。");
            return;
        }
        final String url = getString(R.string.fss_server_url) + "fsspya/accountBill/list?" ;
        RequestParams params = new RequestParams(url);
        final int generation = requestGeneration;
        params.addHeader("Authorization", AuthConstants.TOKEN_PREFIX + prefs.getString("token", ""));

        params.addBodyParameter("pageNum", String.valueOf(currentPage));
        params.addBodyParameter("pageSize", String.valueOf(pageSize));
        //对账中状态
        params.addBodyParameter("accountBillStatusList", "4,5,6,7,8,9,10,11,12,14,15,16,17");
        if(util.hasDriverRole(getActivity())){
            String truckTeamId = prefs.getString("fss_truck_team_id", "");
            if(TextUtils.isEmpty(truckTeamId)){
                util.createAlertDialog(activity,"车队ID不能为空。请联系管理员！").show();
                return;
            }
            params.addBodyParameter("receiptId", truckTeamId);
        }else{
            params.addBodyParameter("receiptId", prefs.getString("fss_id", ""));
        }

        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(activity);
        httpRequestHelper.setMethod(HttpMethodEnum.GET);
        util.requestWithDialog(activity, httpRequestHelper, loadingDialog, "正在获取数据...");
        httpRequestHelper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                // If refreshData ran after this request was sent, the generations differ and the
                // reply is dropped.
                if (generation != requestGeneration) {
                    return;
                }
                loadingDialog.dismiss();
                parseResponse(result);
            }
        });
    }

    private void initView(){
        prefs = activity.getSharedPreferences(SharedPrefNames.userInfoPrefsName, Context.MODE_PRIVATE);
        loadingDialog = util.createLoadingDialog(activity);
        adapter = new SettleIngAdapter(activity, this, dataList);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.o();
        recyclerView.setDefaultOnRefreshListener(this);
        recyclerView.setAdapter(adapter);
        refreshData();
    }

    /**
     * The generation is bumped first, so a pending reply for the old list cannot land after the
     * clear. The adapter is told about the empty list before the new request, so old rows vanish
     * at once.
     */
    private void refreshData(){
        requestGeneration++;
        dataList.clear();
        adapter.notifyDataSetChanged();
        currentPage = 1;
        requestData();
    }

    /**
     * Success is code 200; rows is the page, and total is the record count shown in totalText. A
     * non-200 code or a JSONException moves currentPage back by one when it is above 1, so the
     * same page is retried. It also shows the msg field or the exception text in an alert.
     */
    private void parseResponse(String responseJson) {
        try {
            JSONObject response = new JSONObject(responseJson);
            String code =  response.getString("code");
            String message = response.getString("msg");
            if(Integer.valueOf(code).intValue()==200){ //请求成功
                List<Map<String,String>> newDataMapList = new ArrayList<Map<String,String>>();
                JSONArray newData = response.getJSONArray("rows");
                totalText.setText("共" + response.getInt("total") + "条记录");
                // Rounded up: total 13 with pageSize 12 is 1 full page plus remainder 1, giving 2
                // pages, while total 12 gives 1.
                totalPages = response.getInt("total") / pageSize;
                if(response.getInt("total") % pageSize > 0) {
                    totalPages++;
                }

                // Each row is flattened to string values with empty-string defaults.
                for (int i=0; i < newData.length(); i++){
                    Map<String,String> newDataMap = new HashMap<String,String>();
                    JSONObject newDataItem = newData.getJSONObject(i);
                    Iterator it = newDataItem.keys();
                    while(it.hasNext()){
                        String key = (String) it.next();
                        String value = CommonTools.getJsonString(newDataItem, key, "");
                        newDataMap.put(key, value);
                    }
                    newDataMapList.add(newDataMap);
                }
                if (newDataMapList.size()>0){
                    recyclerView.k();
                    dataList.addAll(newDataMapList);
                }
                adapter.notifyDataSetChanged();
                if (newDataMapList.size()==0 && currentPage == 1){ //若第一页返回数据为 0
                    recyclerView.u();
                }
            }else{
                if (currentPage > 1) {
                    currentPage -= 1;
                }
                util.createAlertDialog(activity, message).show();
            }
        }catch (JSONException e){
            e.printStackTrace();
            if (currentPage > 1) {
                currentPage -= 1;
            }
            util.createAlertDialog(activity, e.getMessage()).show();
        }
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    /**
     * Ignored once currentPage equals totalPages, so scrolling past the last page sends nothing.
     * For example, total 30 gives 3 pages, so only pages 2 and 3 can be requested here.
     */
    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        if(totalPages > currentPage){
            currentPage += 1;
            requestData();
        }
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Message 5001 reloads from page 1. Message 5002 reads pyaAccountBillId from the map in
     * msg.obj and starts the detail activity with it as INTENT_PARAMS_STATEMENT_ID.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 5001:
                    refreshData();
                    LogUtil.log("MyTaskTHROWFragment列表刷新");
                    break;
                case 5002:
                    Map<String,Object>  data = (Map<String,Object>) msg.obj;
                    Intent intent = new Intent();
                    // The host type picks the detail class. Under the Mine.statement
                    // StatementListActivity it is that package's SettleDetailActivity; otherwise
                    // it is the HomePage.statement one.
                    intent.setClass(activity, activity instanceof cn.com.dorvotro.logistics.driver.Mine.statement.StatementListActivity ? cn.com.dorvotro.logistics.driver.Mine.statement.SettleDetailActivity.class : SettleDetailActivity.class);
                    intent.putExtra("INTENT_PARAMS_STATEMENT_ID", (String) data.get("pyaAccountBillId"));
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a plain Activity is needed here, with no cast to a specific host type.
        this.activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injection before initView gives it recyclerView and totalText.
        View view = inflater.inflate(R.layout.un_agree_settle_fragment,null);
        rootView=view;
        x.view().inject(this,view);
        initView();
        return view;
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
