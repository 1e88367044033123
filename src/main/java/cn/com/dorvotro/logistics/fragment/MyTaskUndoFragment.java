/*
 * Shows a paged, searchable list of the driver's waybills, requested with fixed DATATYPE "1" and
 * STATUS "-16" filters. reloadList is the one reset path, used on first show, pull-to-refresh,
 * search, cancel and handler message 5001: it increments requestGeneration, clears taskList and
 * fetches page 1. loadMore moves currentPage forward and appends the next page. parseTaskList
 * flattens each row into a string map, adds origin and destination keys from the row's nested
 * lists, and sends the page's row count to MyTaskActivity's handler. A callback whose generation
 * no longer matches is dropped, so pages from before a reset never mix into the new list.
 */
package cn.com.dorvotro.logistics.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.com.dorvotro.base.BaseFragment;
import cn.com.dorvotro.logistics.adapter.MyTaskNotPassAdapter;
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
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyTaskUndoFragment extends BaseFragment implements
        UltimateRecyclerView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener,
        TextWatcher,TextView.OnEditorActionListener {
    private View rootView;
    /**
     * The same object as taskActivity, set in onCreate.
     */
    private Context context;
    private MyTaskActivity taskActivity;
    private MaterialDialog loadingDialog;

    @ViewInject(R.id.recycler) UltimateRecyclerView recyclerView;
    @ViewInject(R.id.etSerach) EditText searchEdit;
    @ViewInject(R.id.tvCancel) TextView cancelText;

    private MyTaskNotPassAdapter adapter;

    /**
     * Null until the first search. A null or empty value sends no booking-note filter.
     */
    private String keyword;//搜索关键字
    private SharedPreferences prefs;

    /**
     * One-based page number. loadMore increases it before requesting, and parseTaskList lowers it
     * again on failure.
     */
    int currentPage = 1;
    private int requestGeneration = 0;
    /**
     * The adapter holds this same list, so each change here is followed by notifyDataSetChanged.
     */
    private List<Map<String, String>> taskList = new ArrayList<>();

    @Event(type = View.OnClickListener.class, value = {R.id.tvCancel})
    private void click(View view){
        switch (view.getId()){
            case R.id.tvCancel:
                // Clears the filter and reloads the unfiltered list from page 1.
                keyword = "";
                searchEdit.setText("");
                cancelText.setVisibility(View.GONE);
                reloadList();
                break;
        }
    }

    // 加载运单列表
    private void loadTaskList() {
        String url = context.getString(R.string.server_url) + "api/wlpt/waybill/waybillList?";
        RequestParams params = new RequestParams(url);
        // Captured when the request is sent and compared in the callback against the current
        // value.
        final int generation = requestGeneration;
        params.addBodyParameter("USERNAME", prefs.getString("phone", null));
        params.addBodyParameter("PASSWORD", prefs.getString("password", null));
        params.addBodyParameter("CURRENTPAGE", String.valueOf(currentPage));
        // 40 rows per page.
        params.addBodyParameter("SHOWCOUNT", String.valueOf(40));
        params.addBodyParameter("DATATYPE", "1");
        params.addBodyParameter("STATUS", "-16");
        if (!TextUtils.isEmpty(keyword)) {
            params.addBodyParameter("BOOKINGNOTE_NUMBER", keyword);
        }

        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        util.requestWithDialog(getActivity(), httpRequestHelper, loadingDialog, "正在获取数据...");
        httpRequestHelper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                // Drops stale results. For example, page 2 is sent at generation 3, then a search
                // raises it to 4; page 2's reply returns here and neither dismisses the dialog nor
                // appends rows.
                if (generation != requestGeneration) {
                    return;
                }
                loadingDialog.dismiss();
                parseTaskList(result);
            }
        });
    }

    private void initViews() {
        prefs = context.getSharedPreferences(SharedPrefNames.userInfoPrefsName, Context.MODE_PRIVATE);

        loadingDialog = util.createLoadingDialog(getActivity());
        // The loading dialog cannot be dismissed by the user; only a matching callback closes it.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        // The adapter gets this fragment and the shared taskList.
        adapter = new MyTaskNotPassAdapter(getActivity(), this, taskList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.o();
        recyclerView.setDefaultOnRefreshListener(this);
        recyclerView.setAdapter(adapter);

        searchEdit.addTextChangedListener(this);
        searchEdit.setOnEditorActionListener(this);

        // First load, made when the view is created.
        reloadList();
    }

    private void parseTaskList(String result) {
        try {
            JSONObject object = new JSONObject(result);
            String state = object.getString("state");
            String code = object.getString("code");
            String message = object.getString("message");

            if (Integer.valueOf(state) == 1) {
                List<Map<String, String>> tempList = new ArrayList<>();
                JSONArray jsonArray = object.getJSONArray("data");
                Message msg = android.os.Message.obtain();
                msg.what = 7003;
                msg.arg1 = jsonArray.length();
                // The count is sent for every page except an empty page 2. For example, an empty
                // page 1 still reports 0, and an empty page 3 reports 0, but an empty page 2 sends
                // nothing.
                if(currentPage != 2 || jsonArray.length() != 0)
                    taskActivity.getMessageHandler().sendMessage(msg);
                for (int i = 0; i < jsonArray.length(); i++) {
                    Map<String, String> map = new HashMap<>();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Every key is copied as a string, so nested arrays such as orderList and
                    // deliverList arrive as JSON text and are parsed again below.
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        map.put(key, CommonTools.getJsonString(jsonObject, key, ""));
                    }
                    // Only the first order's fields are copied. A missing or empty orderList gives
                    // an empty object, so those keys become "".
                    JSONArray orderList = TextUtils.isEmpty(map.get("orderList")) ? new JSONArray() : new JSONArray(map.get("orderList"));
                    JSONObject jsonObject1 = orderList.length() > 0 ? orderList.getJSONObject(0) : new JSONObject();
                    map.put("is_urgent", CommonTools.getJsonString(jsonObject1, "is_urgent", "")); //加急状态
                    map.put("order_type", CommonTools.getJsonString(jsonObject1, "order_type", "")); // 订单类型
                    map.put("order_no", CommonTools.getJsonString(jsonObject1, "order_no", "")); // 订单号
                    map.put("SHIP_TIME_START", CommonTools.getJsonString(jsonObject1, "SHIP_TIME_START", "")); // 发货时间
                    map.put("customer_name", CommonTools.getJsonString(jsonObject1, "customer_name", "")); // 客户名称
                    map.put("from_city", CommonTools.getJsonString(jsonObject1, "from_city", "")); // 起点城市
                    map.put("from_alias", CommonTools.getJsonString(jsonObject1, "from_alias", "")); // 起点别名
                    map.put("to_city", CommonTools.getJsonString(jsonObject1, "to_city", "")); // 终点城市
                    map.put("to_alias", CommonTools.getJsonString(jsonObject1, "to_alias", "")); // 终点别名

                    // 解析list中的地址信息
                    JSONArray deliverList = new JSONArray(map.get("deliverList"));
                    //解析出 1发货地址（IS_FIRST为1） 2卸货地址（其余地址）
                    for (int j = 0; j < deliverList.length(); j++) {
                        JSONObject deliver = deliverList.getJSONObject(j);
                        // An entry with IS_FIRST equal to 1 supplies the FROM keys. Every other
                        // entry overwrites the TO keys, so the last non-first entry in array order
                        // wins: for [first, A, B], the TO values come from B.
                        if (Integer.valueOf(CommonTools.getJsonString(deliver, "IS_FIRST", "0")) == 1) { //最起始地址
                            map.put("FROMPROVINCE", CommonTools.getJsonString(deliver, "PROVINCE", ""));
                            map.put("FROMCITY", CommonTools.getJsonString(deliver, "CITY", ""));
                            map.put("FROMDISTRICT", CommonTools.getJsonString(deliver, "DISTRICT", ""));
                            map.put("FROMADDRALIAS", CommonTools.getJsonString(deliver, "CONTACT_ADDRESS", ""));
                            map.put("FROM_ADDR_ALIAS", CommonTools.getJsonString(deliver, "ADDR_ALIAS", ""));
                        } else { // 最终目的地址就是卸货地址
                            map.put("TOPROVINCE", CommonTools.getJsonString(deliver, "PROVINCE", ""));
                            map.put("TOCITY", CommonTools.getJsonString(deliver, "CITY", ""));
                            map.put("TODISTRICT", CommonTools.getJsonString(deliver, "DISTRICT", ""));
                            map.put("TOADDRALIAS", CommonTools.getJsonString(deliver, "CONTACT_ADDRESS", ""));
                            map.put("TO_ADDR_ALIAS", CommonTools.getJsonString(deliver, "ADDR_ALIAS", ""));
                            // 卸货地址加入经纬度信息
                            map.put("TO_LATITUDE", CommonTools.getJsonString(deliver, "LATITUDE", ""));
                            map.put("TO_LONGITUDE", CommonTools.getJsonString(deliver, "LONGITUDE", ""));
                        }
                    }
                    tempList.add(map);
                }
                // Rows are appended only when the page has any, keeping the earlier pages intact.
                if (tempList.size() > 0) {
                    recyclerView.k();
                    taskList.addAll(tempList);
                }
                adapter.notifyDataSetChanged();
                // Runs only when the first page comes back with no rows.
                if (tempList.size() == 0 && currentPage == 1)
                    recyclerView.u();
            } else if (currentPage > 1) {
                // Lowers the page so the next loadMore asks for the same page again.
                currentPage--;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // On a parse error the page is also lowered, and nothing from this response was added
            // to taskList.
            if (currentPage > 1) {
                currentPage--;
            }
        }
    }

    @Override
    public void onRefresh() {
        reloadList();
    }

    @Override
    public void loadMore(int itemsBeforeMore, int maxLastVisiblePosition) {
        // The page is raised before the request; parseTaskList lowers it if the load fails.
        currentPage++;
        loadTaskList();
    }

    public Handler getHandler() {
        return handler;
    }
    /**
     * Message 5001 triggers a full reload; other message codes are ignored.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 5001){
                reloadList();
                LogUtil.log("MyTaskUndoFragment列表刷新");
            }
        }
    };
    void reloadList(){
        // The generation is raised first so that any request still in flight is ignored. The list
        // is then emptied and shown empty before page 1 is requested.
        requestGeneration++;
        taskList.clear();
        adapter.notifyDataSetChanged();
        currentPage = 1;
        loadTaskList();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    @Override
    public void afterTextChanged(Editable editable) {
        // The cancel button follows whether the box has text. The keyword itself changes only on a
        // search action or cancel.
        if (editable.length() > 0)
            cancelText.setVisibility(View.VISIBLE);
        else
            cancelText.setVisibility(View.GONE);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is handled; other actions return false so the default handling
        // still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) { // 修改回车键功能
            // The text is trimmed, so input of only spaces gives an empty keyword and an
            // unfiltered reload.
            keyword = searchEdit.getText().toString().trim();
            LogUtil.log("onEditorAction");
            reloadList();
            // 隐藏软键盘
            util.hideKeyboard(getActivity());
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be MyTaskActivity; parseTaskList uses its message handler.
        taskActivity = (MyTaskActivity) getActivity();
        context = taskActivity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mytask_undo, null);
        // Injection fills the view fields that initViews uses immediately.
        x.view().inject(this, rootView);

        initViews();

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
