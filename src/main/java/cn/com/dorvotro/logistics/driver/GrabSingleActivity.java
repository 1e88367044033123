/*
 * Lists the orders a driver can grab, fetched page by page from the server and shown through
 * GrabSingleAdapter. onResume resets to page 1, clears the list and loads. Pull-to-refresh reloads
 * page 1, and reaching the last item fetches the next page while pages remain. The canLoad flag is
 * cleared before a refresh or paging request and set again in the result callback, so those two
 * triggers never overlap. A grab tap stores the row position and shows a confirmation popup;
 * confirming calls grabOrder, which reloads from page 1 on success.
 */
package cn.com.dorvotro.logistics.driver;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import base.stats.page.PageStatistics;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.adapter.GrabSingleAdapter;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.LogUtil;
import cn.com.dorvotro.logistics.view.AlertDeleteDialogwindow;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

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

/**
 * 抢单页面
 */

public class GrabSingleActivity extends BaseActivity {

    @ViewInject(R.id.tvTitle)
    TextView titleView;
    @ViewInject(R.id.ptrListView)
    PullToRefreshListView listView;

    /**
     * The activity itself, used for toasts and the adapter.
     */
    private Context context = GrabSingleActivity.this;
    private AlertDeleteDialogwindow deleteDialog;
    private GrabSingleAdapter adapter;
    private SharedPreferences prefs;

    /**
     * currentPage is the next page to request and rises only after a successful load. pageSize is
     * the row count per request. pageCount comes from the server's PAGECOUNT and stays 0 until the
     * first success.
     */
    private int currentPage = 1,pageSize = 10,pageCount = 0;

    private List<Map<String, String>> orders = new ArrayList<>();
    /**
     * False while a refresh or paging request is pending.
     */
    private boolean canLoad = true;

    /**
     * Index into orders, written by the grab callback and read when the dialog is confirmed.
     */
    private int selectedPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grab_single);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageStatistics.onPageResume(this);
        // The adapter exists here because onCreate builds it through initViews before onResume
        // runs.
        currentPage = 1;
        orders.clear();
        adapter.notifyDataSetChanged();
        loadOrders();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageStatistics.onPagePause(this);
    }

    @Event(value = {R.id.btnLeft, R.id.btnRight}, type = View.OnClickListener.class)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.btnRight:
                break;
        }
    }

    private void initViews() {
        // Injection must run first: it fills titleView and listView and binds the @Event onClick
        // handler.
        x.view().inject(this);
        titleView.setText("抢单列表");
        // loadOrders and grabOrder both read the stored phone and password from these prefs.
        prefs = getSharedPreferences(SharedPrefNames.userInfoPrefsName,Context.MODE_PRIVATE);
        setupListeners();
    }

    private void setupListeners() {
        // The adapter shares the orders list, so every clear or add below is what the rows
        // display.
        adapter = new GrabSingleAdapter(context, orders);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // If a load is already pending, the refresh spinner is stopped at once instead of
                // queuing another request.
                if (canLoad){
                    canLoad = false;
                    currentPage=1;
                    loadOrders();
                } else {
                    listView.onRefreshComplete();
                }
            }
        });
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // For example, with pageCount 3, loading pages 1 to 3 leaves currentPage at 4, so
                // the toast shows. Before the first success, pageCount 0 and currentPage 1 also
                // show it.
                if (currentPage > pageCount) {
                    Toast.makeText(context, R.string.already_no_data, Toast.LENGTH_SHORT).show();
                } else {
                    if (canLoad){
                        canLoad = false;
                        loadOrders();
                    }
                }
            }
        });

        adapter.setListener(new GrabSingleAdapter.OnGrabClickListener() {
            @Override
            public void onGrabClick(int pos) {
                selectedPosition = pos;
                showGrabConfirmDialog();
            }
        });
    }

    private void loadOrders() {
        // Sends credentials plus CURRENTPAGE and SHOWCOUNT, so the server returns one page of
        // pageSize rows.
        String url = getString(R.string.server_url) + "api/wlpt/graborder/getDriverGrabOrderList?";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("USERNAME" , prefs.getString("phone",null));
        params.addBodyParameter("PASSWORD" , prefs.getString("password",null));
        params.addBodyParameter("CURRENTPAGE" , String.valueOf(currentPage));
        params.addBodyParameter("SHOWCOUNT" , String.valueOf(pageSize));
        new HttpRequestHelper(this).request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                // Re-enabled before parsing, so a failed or malformed response does not block
                // later loads.
                canLoad = true;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    LogUtil.log(jsonObject.toString());
                    String message = jsonObject.getString("message");
                    String isSuc = jsonObject.getString("state");
                    if ("1".equals(isSuc)) {
                        pageCount = jsonObject.getInt("PAGECOUNT");
                        // Only a pull-to-refresh replaces the list with page 1. A paging load
                        // appends, and onResume and grabOrder clear the list themselves before
                        // loading.
                        if(listView.isRefreshing()){
                            listView.onRefreshComplete();
                            orders.clear();
                        }
                        // Renames server fields to the keys the adapter reads, with "" as the
                        // default for missing fields. IS_FIRST and IS_LAST become the address
                        // aliases.
                        JSONArray jsonArray = jsonObject.getJSONArray("varList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Map<String, String> order = new HashMap<>();
                            JSONObject jsonOrder = jsonArray.getJSONObject(i);
                            order.put("ORDER_NO", CommonTools.getJsonString(jsonOrder , "ORDER_NO" , ""));
                            order.put("ORDER_STATUS", CommonTools.getJsonString(jsonOrder , "ORDER_STATUS" , ""));
                            order.put("SENDSTATUS", CommonTools.getJsonString(jsonOrder , "SENDSTATUS" , ""));
                            order.put("CREATE_TIME", CommonTools.getJsonString(jsonOrder , "CREATE_TIME" , ""));

                            order.put("FROMPROVINCE", CommonTools.getJsonString(jsonOrder , "F_PROVINCE" , ""));
                            order.put("FROMCITY", CommonTools.getJsonString(jsonOrder , "F_CITY" , ""));
                            order.put("FROMDISTRICT", CommonTools.getJsonString(jsonOrder , "F_DISTRICT" , ""));
                            order.put("FROMADDRALIAS", CommonTools.getJsonString(jsonOrder , "IS_FIRST" , ""));

                            order.put("TOPROVINCE", CommonTools.getJsonString(jsonOrder , "T_PROVINCE" , ""));
                            order.put("TOCITY", CommonTools.getJsonString(jsonOrder , "T_CITY" , ""));
                            order.put("TODISTRICT", CommonTools.getJsonString(jsonOrder , "T_DISTRICT" , ""));
                            order.put("TOADDRALIAS", CommonTools.getJsonString(jsonOrder , "IS_LAST" , ""));


                            orders.add(order);
                        }
                        // An empty result on a list that is already empty needs no redraw.
                        if (orders.size() > 0) {
                            adapter.notifyDataSetChanged();
                        }
                        // Advanced only on state "1", so a failed page is requested again next
                        // time.
                        currentPage++;
                    } else {
                        // Stops any running refresh indicator when the server reports failure.
                        listView.onRefreshComplete();
                        Toast.makeText(context, "获取订单失败！" , Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    listView.onRefreshComplete();
                    LogUtil.log(e.toString());
                }
            }
        });

    }

    /**
     * Anchors the confirmation popup to the bottom of the root view, with ClickListener as its
     * confirm action.
     */
    private void showGrabConfirmDialog() {
        ClickListener listener = new ClickListener();
        deleteDialog = new AlertDeleteDialogwindow(GrabSingleActivity.this,
                listener,"确认是否抢单？","抢单");
        deleteDialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        deleteDialog.showAtLocation((View) findViewById(R.id.activity_grab_single),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Sends the grab request for one order number with the stored credentials.
     */
    private void grabOrder(String orderNo){
        String url = getString(R.string.server_url) + "api/wlpt/graborder/driverGrabOrder?";
        RequestParams params = new RequestParams(url);

        params.addBodyParameter("USERNAME" , prefs.getString("phone",null));
        params.addBodyParameter("PASSWORD" , prefs.getString("password",null));
        params.addBodyParameter("orderno" , orderNo);

        new HttpRequestHelper(this).request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                canLoad = true;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    LogUtil.log(jsonObject.toString());
                    String message = jsonObject.getString("message");
                    String isSuc = jsonObject.getString("state");
                    // On success the message is shown and the list is rebuilt from page 1, so rows
                    // show fresh statuses.
                    if ("1".equals(isSuc)) {
                        Toast.makeText(context, message , Toast.LENGTH_SHORT).show();
                        currentPage = 1;
                        orders.clear();
                        adapter.notifyDataSetChanged();
                        loadOrders();
                    } else {
                        Toast.makeText(context, message , Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    LogUtil.log(e.toString());
                }
            }
        });
    }

    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Uses the position saved by the grab tap; orders must still hold that row when the
            // user confirms.
            String orderNo = orders.get(selectedPosition).get("ORDER_NO");
            grabOrder(orderNo);
            // Dismissed after the request is sent; the result arrives later in grabOrder's
            // callback.
            deleteDialog.dismiss();
        }

        private ClickListener() {}
    }
}
