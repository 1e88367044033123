/*
 * Shows a paged list of waybills from the server's waybillUnusualList endpoint. The list grows
 * page by page as the user scrolls and restarts on pull-to-refresh or on message 5001. initView
 * wires the recycler and starts the first load through refreshData. requestData posts the current
 * page with the stored phone and password, and parseResponse flattens each JSON item into a string
 * map that it appends to dataList, the list the adapter renders. requestGeneration ties each reply
 * to the refresh that issued it, so replies sent before a refresh are dropped, while loadMore
 * raises currentPage and parseResponse lowers it again when a later page fails.
 */
package cn.com.dorvotro.logistics.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.com.dorvotro.base.BaseFragment;
import cn.com.dorvotro.logistics.adapter.MyTaskThrowAdapter;
import cn.com.dorvotro.logistics.driver.HomePage.MyTask.MyTaskActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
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

public class MyTaskThrowFragment extends BaseFragment implements UltimateRecyclerView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * 1-based page number sent as CURRENTPAGE. loadMore raises it, refreshData resets it to 1, and
     * a failed page beyond the first lowers it again so the next scroll asks for that page once
     * more.
     */
    int currentPage = 1;
    /**
     * Bumped by each refreshData; requestData captures it so the callback can tell whether a newer
     * refresh has happened since the request was sent.
     */
    private int requestGeneration = 0;

    @ViewInject(R.id.recycler)
    UltimateRecyclerView recyclerView;
    private View rootView;
    private MyTaskActivity activity;
    private Context context;
    /**
     * The adapter gets this same list, so it is cleared and extended in place rather than
     * replaced; each entry maps field names to string values.
     */
    private List<Map<String,String>> dataList = new ArrayList<Map<String,String>>();
    private MyTaskThrowAdapter adapter;
    private SharedPreferences prefs;
    private MaterialDialog loadingDialog;

    /**
     * Sends one request for currentPage with 40 rows and the fixed filters DATATYPE 1 and
     * UNUSUAL_STATUS 0. It needs prefs and loadingDialog from initView. If generation 3 is
     * captured here and refreshData then moves the field to 4, the reply is discarded without
     * touching dataList.
     */
    private void requestData() {
        final String url = context.getString(R.string.server_url) + "api/wlpt/waybill/waybillUnusualList?" ;
        RequestParams params = new RequestParams(url);
        final int generation = requestGeneration;

        params.addBodyParameter("USERNAME", prefs.getString("phone", null));
        params.addBodyParameter("PASSWORD",prefs.getString("password", null));
        params.addBodyParameter("CURRENTPAGE", String.valueOf(currentPage)); //当前页，第一页时为1
        params.addBodyParameter("SHOWCOUNT", String.valueOf(40)); //每次请求40条数据
        params.addBodyParameter("DATATYPE", "1");
        params.addBodyParameter("UNUSUAL_STATUS", "0");

        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(activity);
        util.requestWithDialog(activity, httpRequestHelper, loadingDialog, "正在获取数据...");
        httpRequestHelper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                // A reply from before the latest refresh would append old rows to the freshly
                // cleared list, so it is ignored.
                if (generation != requestGeneration) {
                    return;
                }
                loadingDialog.dismiss();
                parseResponse(result);
            }
        });
    }

    /**
     * Runs from onCreateView after view injection, so recyclerView is set. prefs and loadingDialog
     * must be assigned before refreshData triggers the first request.
     */
    private void initView(){
        prefs = activity.getSharedPreferences(SharedPrefNames.userInfoPrefsName, Context.MODE_PRIVATE);
        loadingDialog = util.createLoadingDialog(activity);
        adapter = new MyTaskThrowAdapter(activity, dataList);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.o();
        recyclerView.setDefaultOnRefreshListener(this);
        recyclerView.setAdapter(adapter);
        refreshData();
    }

    /**
     * Expects a JSON object with state, code and message strings; state 1 means success, and then
     * data holds the page's items. Any other state, or a JSONException, steps currentPage back by
     * one, but never below 1, so the failed page is requested again on the next load-more.
     */
    private void parseResponse(String responseJson) {
        try {
            JSONObject response = new JSONObject(responseJson);
            String state = response.getString("state");
            String code =  response.getString("code");
            String message = response.getString("message");
            if(Integer.valueOf(state)==1){ //请求成功
                List<Map<String,String>> newDataMapList = new ArrayList<Map<String,String>>();
                JSONArray newData = response.getJSONArray("data");
                int count = newData.length();

                // The item count goes to the hosting activity's handler as message 7002 with arg1
                // = count. This is skipped only when page 2 comes back empty; page 1 always
                // reports, even a count of 0.
                Message msg = Message.obtain();
                msg.what = 7002;
                msg.arg1 = count;
                if(currentPage != 2 || newData.length() != 0){ //第二页数据为空时，不发送数量消息
                    activity.getMessageHandler().sendMessage(msg);
                }

                for (int i=0; i < newData.length(); i++){
                    Map<String,String> newDataMap = new HashMap<String,String>();
                    JSONObject newDataItem = newData.getJSONObject(i);
                    // Every top-level field is copied as a string, with an empty-string default,
                    // so nested values such as orderList and deliverList are kept as strings here
                    // and parsed again below.
                    Iterator it = newDataItem.keys();
                    while(it.hasNext()){
                        String key = (String) it.next();
                        String value = CommonTools.getJsonString(newDataItem, key, "");
                        newDataMap.put(key, value);
                    }
                    //解析 orderList 第一单的 紧急度，作业类型，货代单号，装货时间，预计送达时间、客户、发货仓库、收货地点。
                    String orderListStr = newDataMap.get("orderList");
                    // A missing or empty orderList becomes an empty array, and optJSONObject(0)
                    // then yields null. That null is replaced by an empty object, so each order
                    // field below falls back to an empty string.
                    JSONArray orderArray = (orderListStr == null || orderListStr.isEmpty()) ? new JSONArray() : new JSONArray(orderListStr);
                    JSONObject forderObj = orderArray.optJSONObject(0);
                    if (forderObj == null) {
                        forderObj = new JSONObject();
                    }
                    newDataMap.put("is_urgent",CommonTools.getJsonString(forderObj,"is_urgent",""));//紧急程度
                    newDataMap.put("order_type",CommonTools.getJsonString(forderObj,"order_type",""));//作业类型
                    newDataMap.put("order_no",CommonTools.getJsonString(forderObj,"order_no",""));//货代单号
                    newDataMap.put("SHIP_TIME_START",CommonTools.getJsonString(forderObj,"SHIP_TIME_START",""));//装货时间
                    newDataMap.put("needArriveTime",CommonTools.getJsonString(forderObj,"NEED_ARRIVE_TIME",""));//预计送达时间
                    newDataMap.put("customer_name",CommonTools.getJsonString(forderObj,"customer_name",""));//客户
                    newDataMap.put("from_city",CommonTools.getJsonString(forderObj,"from_city",""));//发货仓库
                    newDataMap.put("from_alias",CommonTools.getJsonString(forderObj,"from_alias",""));//发货仓库地址
                    newDataMap.put("to_city",CommonTools.getJsonString(forderObj,"to_city",""));//收货地点
                    newDataMap.put("to_alias",CommonTools.getJsonString(forderObj,"to_alias",""));

                    // A delivery entry with IS_FIRST 1 fills the FROM* keys, and any other entry
                    // fills the TO* keys plus coordinates. With several entries of one kind, the
                    // last in the array wins because put overwrites. IS_FIRST defaults to "0", so
                    // an entry without it counts as an unloading point.
                    JSONArray deliveryInfoArray = new JSONArray(newDataMap.get("deliverList"));
                    for (int j = 0 ; j < deliveryInfoArray.length();j++){
                        JSONObject location = deliveryInfoArray.getJSONObject(j);
                        int is_first = Integer.valueOf(CommonTools.getJsonString(location,"IS_FIRST", "0"));
                        if(is_first == 1){
                            //为 装货信息
                            newDataMap.put("FROMPROVINCE",CommonTools.getJsonString(location, "PROVINCE", ""));
                            newDataMap.put("FROMCITY",CommonTools.getJsonString(location, "CITY", ""));
                            newDataMap.put("FROMDISTRICT",CommonTools.getJsonString(location, "DISTRICT", ""));
                            newDataMap.put("FROMADDRALIAS",CommonTools.getJsonString(location, "CONTACT_ADDRESS", ""));
                            newDataMap.put("FROM_ADDR_ALIAS",CommonTools.getJsonString(location, "ADDR_ALIAS", ""));
                        }else {
                            //为 卸货信息
                            newDataMap.put("TOPROVINCE",CommonTools.getJsonString(location, "PROVINCE", ""));
                            newDataMap.put("TOCITY",CommonTools.getJsonString(location, "CITY", ""));
                            newDataMap.put("TODISTRICT",CommonTools.getJsonString(location, "DISTRICT", ""));
                            newDataMap.put("TOADDRALIAS",CommonTools.getJsonString(location, "CONTACT_ADDRESS", ""));
                            newDataMap.put("TO_ADDR_ALIAS",CommonTools.getJsonString(location, "ADDR_ALIAS", ""));
                            newDataMap.put("TO_LATITUDE", CommonTools.getJsonString(location,"LATITUDE", ""));
                            newDataMap.put("TO_LONGITUDE", CommonTools.getJsonString(location,"LONGITUDE",""));
                        }
                    }
                    newDataMapList.add(newDataMap);
                }
                // Appending rather than replacing keeps the earlier pages; the adapter sees the
                // new rows through the shared list once it is notified.
                if (newDataMapList.size()>0){
                    recyclerView.k();
                    dataList.addAll(newDataMapList);
                }

                adapter.notifyDataSetChanged();
                if (newDataMapList.size()==0 && currentPage == 1){ //若第一页返回数据为 0
                    recyclerView.u();
                }
            } else if (currentPage > 1) {
                currentPage -= 1;
            }}catch (JSONException e){
            e.printStackTrace();
            if (currentPage > 1) {
                currentPage -= 1;
            }
        }
    }

    /**
     * Pull-to-refresh restarts from page 1 through refreshData.
     */
    @Override
    public void onRefresh() {
        refreshData();
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        currentPage += 1;
        requestData();
    }

    /**
     * Callers can post message 5001 to this handler to reload the list from page 1.
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * Only what 5001 is acted on, by reloading the list; other codes fall through with no effect.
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
            }
        }
    };

    /**
     * The generation is bumped before clearing, so any reply still in flight is discarded rather
     * than appended to the emptied list. Then the page resets to 1 and a new request goes out. The
     * adapter is not notified of the clear until the new page's reply is parsed.
     */
    void refreshData(){
        requestGeneration++;
        dataList.clear();
        currentPage = 1;
        requestData();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a MyTaskActivity; parseResponse relies on it for
        // getMessageHandler().
        this.activity = (MyTaskActivity) getActivity();
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injection fills the @ViewInject field before initView, which uses recyclerView straight
        // away.
        View view = inflater.inflate(R.layout.mytask_error,null);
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
