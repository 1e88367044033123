/*
 * Shows a driver's paged list of advance withdrawal records from the server and carries out the
 * actions chosen on each record. Messages posted to the handler, which getHandler exposes, carry
 * an ApplyWithdrawalEntity and a code from 3001 to 3004. The handler uses that code to open a
 * detail screen, revoke the application or start a repeat cash-out. Each load goes through
 * loadRecords and handleListResponse, which append to the records list that the adapter shares and
 * recompute totalPages. A repeat cash-out opens a web page with request code 4001; when it
 * returns, updateCash runs for the id kept in selectedId, and then the list reloads.
 */
package cn.com.dorvotro.logistics.driver.HomePage.advance;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.adapter.AdvanceRecordAdapter;
import cn.com.dorvotro.logistics.adapter.StringTypeAdapterFactory;
import cn.com.dorvotro.logistics.driver.ContractDetailActivity;
import cn.com.dorvotro.logistics.driver.H5Activity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.ApplyWithdrawalEntity;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.enums.HttpMethodEnum;
import cn.com.dorvotro.logistics.utils.LogUtil;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.util;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 预支记录
 */
public class AdvanceRecordActivity extends BaseActivity implements UltimateRecyclerView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * These views are filled by x.view().inject(this) in onCreate and stay null until then, so
     * initViews must run only after that call.
     */
    @ViewInject(R.id.tvTitle)
    TextView titleView;
    @ViewInject(R.id.tvCount)
    TextView countView;
    @ViewInject(R.id.recycler)
    UltimateRecyclerView recyclerView;

    private Context context;

    private MaterialDialog loadingDialog;

    private SharedPreferences preferences;

    /**
     * The adapter holds this same list. handleListResponse appends each page to it and reload
     * clears it, and each change is followed by notifyDataSetChanged so the adapter redraws.
     */
    private List<ApplyWithdrawalEntity> records = new ArrayList<>();

    private AdvanceRecordAdapter adapter;

    /**
     * One-based index of the last page requested; loadMore increments it and reload sets it back
     * to 1.
     */
    int pageNum = 1;
    int pageSize = 20;
    /**
     * Number of pages from the last successful list response, rounded up from total and pageSize.
     * It is 0 before any response arrives, so loadMore does nothing until the first page has
     * loaded.
     */
    private int totalPages;

    /**
     * Id of the record sent to repeatCash, kept so onActivityResult knows which record to pass to
     * updateCash once the web page closes.
     */
    private String selectedId;

    /**
     * Each branch casts msg.obj to ApplyWithdrawalEntity, so senders must attach the record; codes
     * other than 3001 to 3004 are ignored.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int msgId = msg.what;
            // Code 3001 opens the contract detail screen for the record, and stops with an alert
            // if the record has no id.
            if (msgId == 3001) {
                ApplyWithdrawalEntity record = (ApplyWithdrawalEntity) msg.obj;
                if (TextUtils.isEmpty(record.getApplyWithdrawalId())) {
                    util.createAlertDialog(AdvanceRecordActivity.this, "预支记录id不能为空").show();
                    return;
                }
                startActivity(new Intent(AdvanceRecordActivity.this, ContractDetailActivity.class).putExtra(ContractDetailActivity.EXTRA_APPLY_WITHDRAWAL_ID, record.getApplyWithdrawalId()));
            } else if (msgId == 3002) {
                ApplyWithdrawalEntity record = (ApplyWithdrawalEntity) msg.obj;
                Intent intent = new Intent();
                intent.setClass(AdvanceRecordActivity.this, AdvanceDetailActivity.class);
                intent.putExtra("APPLY_WITHDRAWAL_ID", record.getApplyWithdrawalId());
                startActivity(intent);
            } else if (msgId == 3003) {
                ApplyWithdrawalEntity record = (ApplyWithdrawalEntity) msg.obj;
                revokeApply(record.getApplyWithdrawalId());
            } else if (msgId == 3004) {
                ApplyWithdrawalEntity record = (ApplyWithdrawalEntity) msg.obj;
                // 记录id和产品名称
                selectedId = record.getApplyWithdrawalId();
                repeatCash(record.getApplyWithdrawalId(), record.getProductName());
            }
        }
    };

    /**
     * Only btnLeft is registered here, and it closes the screen.
     */
    @Event(value = {R.id.btnLeft}, type = View.OnClickListener.class)
    private void click(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Requests page pageNum of this driver's records, using the driverId read from the fss_id
     * preference, or an empty string if it is absent. The loading dialog is shown before the
     * request and closed in the callback before the response is parsed.
     */
    private void loadRecords() {
        String url = getString(R.string.lfs_server_url) + "app/lfsfin/applyWithdrawal/list";
        final RequestParams params = new RequestParams(url);
        params.addBodyParameter("pageNum", String.valueOf(pageNum));
        params.addBodyParameter("pageSize", String.valueOf(pageSize));
        params.addBodyParameter("driverId", preferences.getString("fss_id", ""));

        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(this);
        httpRequestHelper.setMethod(HttpMethodEnum.GET);

        util.requestWithDialog(this, httpRequestHelper, loadingDialog, "正在获取数据...");
        httpRequestHelper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                loadingDialog.dismiss();
                handleListResponse(result);
            }
        });
    }

    /**
     * Starts a repeat cash-out for one record. Both arguments must be non-empty, because
     * productName becomes the title of the web page; if either is empty, a toast is shown and no
     * request is sent.
     */
    private void repeatCash(String id, String productName) {
        if (TextUtils.isEmpty(id)) {
            util.showToast(this, "id不能为空");
            return;
        }

        if (TextUtils.isEmpty(productName)) {
            util.showToast(this, "产品名称不能为空");
            return;
        }

        String url = getString(R.string.lfs_server_url) + "lfsfin/repeatCash";
        final RequestParams params = new RequestParams(url);
        // Unlike updateCash, which sends its id in the request body, this call sends the id as a
        // query parameter.
        params.addQueryStringParameter("id", id);

        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(this);
        httpRequestHelper.setMethod(HttpMethodEnum.POST);

        util.requestWithDialog(this, httpRequestHelper, loadingDialog, "正在获取数据...");
        httpRequestHelper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                loadingDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");

                    // 创建GSON实例Builder
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    // 注册TypeAdapter工厂
                    gsonBuilder.registerTypeAdapterFactory(new StringTypeAdapterFactory<>());
                    // 得到GSON实例
                    Gson gson = gsonBuilder.create();

                    // The code arrives as a string and is parsed as an integer; any code other
                    // than 200 shows the server's msg in an alert.
                    int c = Integer.valueOf(code);
                    switch (c) {
                        case 200:
                            // A response that has data carries a URL for the web page, which is
                            // opened for result 4001. A response without data only shows an alert
                            // saying the request awaits approval.
                            if (jsonObject.has("data")) {
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                Intent intent = new Intent(AdvanceRecordActivity.this, H5Activity.class);
                                intent.putExtra("TITLE_STRING", productName);
                                intent.putExtra("URL_STRING", dataObject.getString("url"));
                                startActivityForResult(intent, 4001);

                                // The reload starts right after the web page opens, so the list
                                // refreshes behind it; onActivityResult triggers another reload
                                // through updateCash later.
                                reload();
                            } else {
                                util.createAlertDialog(AdvanceRecordActivity.this, "提交成功！财务员审批中，请耐心等待。").show();
                            }
                            break;
                        default:
                            util.createAlertDialog(AdvanceRecordActivity.this, msg).show();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    util.createAlertDialog(AdvanceRecordActivity.this, e.getMessage()).show();
                }
            }
        });
    }

    /**
     * Reads preferences, creates the loading dialog and sets up the adapter before the first
     * reload, because loadRecords and handleListResponse use all of them.
     */
    private void initViews() {
        context = this;

        titleView.setText("提现记录");
        preferences = context.getSharedPreferences(SharedPrefNames.userInfoPrefsName, Context.MODE_PRIVATE);
        // Records in user preferences that this screen has been opened; commit writes the value at
        // once.
        if (!preferences.getBoolean("is_see_advance", false)) {
            preferences.edit().putBoolean("is_see_advance", true).commit();
        }
        loadingDialog = util.createLoadingDialog(this);

        // The adapter receives the records list by reference, so appending to the list and calling
        // notifyDataSetChanged is enough to update the display.
        adapter = new AdvanceRecordAdapter(this, records);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.o();
        recyclerView.setDefaultOnRefreshListener(this);
        recyclerView.setAdapter(adapter);

        reload();
    }

    /**
     * Sends the id so the server can update the record after the web flow. The response code is
     * only logged, and the list reloads whether the code is success or failure. If the response
     * cannot be parsed, it only prints the stack trace and does not reload.
     */
    private void updateCash(String applyWithdrawalId) {
        if (TextUtils.isEmpty(applyWithdrawalId)) {
            LogUtil.log("applyWithdrawalId不能为空");
            return;
        }

        String url = getString(R.string.lfs_server_url) + "lfsfin/updateCash";
        final RequestParams params = new RequestParams(url);
        params.addBodyParameter("applyWithdrawalId", applyWithdrawalId);

        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(this);
        httpRequestHelper.setMethod(HttpMethodEnum.POST);

        util.requestWithDialog(this, httpRequestHelper, loadingDialog, "正在获取数据...");
        httpRequestHelper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                loadingDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");

                    int c = Integer.valueOf(code);
                    switch (c) {
                        case 200:
                            LogUtil.log("提现记录更新成功");
                            break;
                        default:
                            LogUtil.log("提现记录更新失败");
                            break;
                    }

                    reload();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 撤销申请
     */
    private void revokeApply(String applyWithdrawalId) {
        // Revokes an application with a PUT request whose URL ends in the record id. For example,
        // id A1 gives the URL ending applyWithdrawal/revoke/A1. An empty id shows an alert and
        // sends nothing.
        String baseUrl = getString(R.string.lfs_server_url) + "app/lfsfin/applyWithdrawal/revoke";
        if (TextUtils.isEmpty(applyWithdrawalId)) {
            util.createAlertDialog(this, "提现记录id不能为空。").show();
            return;
        }
        String url = baseUrl + "/" + applyWithdrawalId;
        final RequestParams params = new RequestParams(url);

        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(this);
        httpRequestHelper.setMethod(HttpMethodEnum.PUT);

        util.requestWithDialog(this, httpRequestHelper, loadingDialog, "加载中...");

        httpRequestHelper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                loadingDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");

                    // 创建GSON实例Builder
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    // 注册TypeAdapter工厂
                    gsonBuilder.registerTypeAdapterFactory(new StringTypeAdapterFactory<>());
                    // 得到GSON实例
                    Gson gson = gsonBuilder.create();

                    int c = Integer.valueOf(code);
                    switch (c) {
                        case 200:
                            util.showToast(AdvanceRecordActivity.this, "已撤销！");
                            // After a successful revoke, the list reloads from page 1 so the
                            // record shows its new state.
                            reload();
                            break;
                        default:
                            util.createAlertDialog(AdvanceRecordActivity.this, msg).show();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    util.createAlertDialog(AdvanceRecordActivity.this, e.getMessage()).show();
                }
            }
        });
    }

    /**
     * Parses one page of the list response. On code 200 it updates the count label and totalPages
     * and appends the rows. Any other code, or a JSON error, shows an alert and leaves the list as
     * it was.
     */
    private void handleListResponse(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.getString("code");
            String msg = jsonObject.getString("msg");

            // json转List
            List<ApplyWithdrawalEntity> reSet = new ArrayList<>();

            int c = Integer.valueOf(code);
            switch (c) {
                case 200:
                    JSONArray rows = jsonObject.getJSONArray("rows");

                    countView.setText(String.valueOf(jsonObject.getInt("total")));
                    // This rounds up. For example, a total of 45 with a pageSize of 20 gives 45 /
                    // 20 = 2 with remainder 5, so totalPages becomes 3; a total of 40 gives
                    // exactly 2.
                    totalPages = jsonObject.getInt("total") / pageSize;
                    if (jsonObject.getInt("total") % pageSize > 0) {
                        totalPages = totalPages + 1;
                    }

                    // 创建GSON实例Builder
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    // 注册TypeAdapter工厂
                    gsonBuilder.registerTypeAdapterFactory(new StringTypeAdapterFactory<>());
                    // 得到GSON实例
                    Gson gson = gsonBuilder.create();

                    // Each row is converted back to a JSON string and read by a Gson instance that
                    // has the StringTypeAdapterFactory registered.
                    for (int i = 0; i < rows.length(); i++) {
                        ApplyWithdrawalEntity withdrawalEntity = gson.fromJson(rows.getJSONObject(i).toString(), ApplyWithdrawalEntity.class);
                        reSet.add(withdrawalEntity);
                    }

                    // The list changes only when the page has rows; an empty page appends nothing.
                    if (reSet.size() > 0) {
                        recyclerView.k();
                        records.addAll(reSet);
                    }

                    adapter.notifyDataSetChanged();
                    // An empty result on the first page means the driver has no records at all; an
                    // empty later page does not reach this branch.
                    if (reSet.size() == 0 && pageNum == 1) {
                        recyclerView.u();
                    }
                    break;
                default:
                    util.createAlertDialog(this, msg).show();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            util.createAlertDialog(this, e.getMessage()).show();
        }
    }

    /**
     * Pull-to-refresh reloads the list from the first page.
     */
    @Override
    public void onRefresh() {
        reload();
    }

    @Override
    public void loadMore(int itemCount, int lastVisiblePosition) {
        // Loads the next page only while pages remain. For example, with totalPages 3 and pageNum
        // 2, it requests page 3, and after that nothing more is requested.
        if (totalPages > pageNum) {
            pageNum++;
            loadRecords();
        }
    }

    /**
     * Gives other components access to the handler so they can post the 3001 to 3004 actions
     * described above.
     */
    public Handler getHandler() {
        return handler;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from request 4001 triggers the update, whatever the resultCode; selectedId
        // still holds the id stored by the handler.
        if (requestCode == 4001) {
            // 提现记录更新
            updateCash(selectedId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.advance_record_activity);
        // Injection must come before initViews, which uses the injected views.
        x.view().inject(this);
        initViews();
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

    /**
     * The list is cleared and the display notified before the request, so old rows disappear at
     * once; pageNum is reset so loadRecords asks for the first page and totalPages is recomputed
     * from its response.
     */
    void reload() {
        records.clear();
        adapter.notifyDataSetChanged();
        pageNum = 1;
        loadRecords();
    }
}
