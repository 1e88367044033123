/*
 * Shows one advance withdrawal record. On creation it reads the record id from the launching
 * intent and fetches the record from the server. It fills the header text views from the parsed
 * entity and lists the record's settlement bills in a recycler view. The id field and the
 * failReason stored by showEntity are read later by the contract and failure rows when they are
 * clicked. A Handler receives bill-row messages and opens the settlement detail for the chosen
 * bill.
 */
package cn.com.dorvotro.logistics.driver.HomePage.advance;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.adapter.AdvanceDetailAdapter;
import cn.com.dorvotro.logistics.adapter.StringTypeAdapterFactory;
import cn.com.dorvotro.logistics.driver.ContractDetailActivity;
import cn.com.dorvotro.logistics.driver.HomePage.statement.SettleDetailActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.ApplyWithdrawalEntity;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.enums.HttpMethodEnum;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.util;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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

public class AdvanceDetailActivity extends BaseActivity {

    @ViewInject(R.id.tvCount)
    TextView countText;
    @ViewInject(R.id.tvTitle)
    TextView titleText;
    @ViewInject(R.id.tvProjectName)
    TextView projectNameText;
    @ViewInject(R.id.tvStatus)
    TextView statusText;
    @ViewInject(R.id.tvApplyNum)
    TextView applyNumText;
    @ViewInject(R.id.tvReceiMoney)
    TextView receiveMoneyText;
    @ViewInject(R.id.tvRealMoney)
    TextView realMoneyText;
    @ViewInject(R.id.tvApplyTime)
    TextView applyTimeText;
    @ViewInject(R.id.tvLoanTime)
    TextView loanTimeText;
    @ViewInject(R.id.llContract)
    LinearLayout contractLayout;

    private MaterialDialog loadingDialog;

    private Context context;
    private SharedPreferences prefs;

    private AdvanceDetailAdapter adapter;
    @ViewInject(R.id.recycler)
    UltimateRecyclerView recyclerView;
    /**
     * The adapter holds this same list. loadDetail appends to it and then calls adapter.notifyDataSetChanged();
     * it never replaces the list object.
     */
    private List<Map<String, String>> detailList = new ArrayList<>();
    /**
     * Read from the "APPLY_WITHDRAWAL_ID" intent extra at the end of initView. It is null if the
     * extra is absent, which the TextUtils.isEmpty checks in click and loadDetail treat like an
     * empty string.
     */
    private String applyWithdrawalId;
    /**
     * Set only by showEntity after a successful load. Until the response arrives it is null, so
     * the failure row shows a toast instead of a dialog.
     */
    private String failReason;

    /**
     * Bound by xUtils when x.view().inject runs in onCreate. btnLeft closes the screen, llContract
     * opens the contract for this record, and llFail shows the stored failure reason.
     */
    @Event(value = {R.id.btnLeft, R.id.llContract, R.id.llFail}, type = View.OnClickListener.class)
    private void click(View view) {
        switch (view.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.llContract:
                // The id comes from the intent, not from the response, so this check fails only
                // when the launcher passed no id.
                if (TextUtils.isEmpty(applyWithdrawalId)) {
                    util.createAlertDialog(this, "\u9884\u652f\u8bb0\u5f55id\u4e0d\u80fd\u4e3a\u7a7a").show();
                    return;
                }
                Intent intentDetail = new Intent(this, ContractDetailActivity.class);
                intentDetail.putExtra(ContractDetailActivity.EXTRA_APPLY_WITHDRAWAL_ID, applyWithdrawalId);
                startActivity(intentDetail);
                break;
            case R.id.llFail:
                if (TextUtils.isEmpty(failReason)) {
                    util.showToast(this, "\u7a7a");
                    return;
                }
                util.createAlertDialog(this, failReason).show();
                break;
        }
    }

    /**
     * Requires initView to have run, since it needs applyWithdrawalId, loadingDialog and adapter.
     * It appends the id to the path, e.g. id "A1" gives the server base plus
     * "app/lfsfin/applyWithdrawal/A1", and sends a GET. On code 200 the data object is read twice:
     * Gson parses it into ApplyWithdrawalEntity for the header, and the bill array is walked by
     * hand. Any other code shows the server msg in an alert.
     */
    private void loadDetail() {
        String url = getString(R.string.lfs_server_url) + "app/lfsfin/applyWithdrawal";
        if (TextUtils.isEmpty(applyWithdrawalId)) {
            util.createAlertDialog(this, "\u63d0\u73b0\u8bb0\u5f55id\u4e0d\u80fd\u4e3a\u7a7a\u3002").show();
            return;
        }
        url += "/" + applyWithdrawalId;
        RequestParams params = new RequestParams(url);

        HttpRequestHelper helper = new HttpRequestHelper(this);
        helper.setMethod(HttpMethodEnum.GET);
        util.requestWithDialog(this, helper, loadingDialog, "\u6b63\u5728\u83b7\u53d6\u6570\u636e...");
        helper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                // Dismissed before parsing, so the dialog closes whichever branch follows.
                loadingDialog.dismiss();
                try {
                    JSONObject info = new JSONObject(result);
                    String code = info.getString("code");
                    String msg = info.getString("msg");
                    Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringTypeAdapterFactory<>()).create();
                    if (Integer.valueOf(code) == 200) {
                        JSONObject dataObject = info.getJSONObject("data");
                        // Read before the Gson parse, so a missing bill array throws JSONException
                        // before any header view is filled.
                        JSONArray objectArray = dataObject.getJSONArray("itrPyaSettlementBillVoList");
                        ApplyWithdrawalEntity entity = gson.fromJson(dataObject.toString(), ApplyWithdrawalEntity.class);
                        showEntity(entity);
                        // Each bill object becomes a map from every key to the value returned by
                        // CommonTools.getJsonString, with "" as the default argument. The adapter
                        // therefore sees flat string pairs, e.g. {"pyaAccountBillId":"B7"}.
                        for (int i = 0; i < objectArray.length(); i++) {
                            Map<String, String> map = new HashMap<>();
                            JSONObject object = objectArray.getJSONObject(i);
                            Iterator<String> objectKeys = object.keys();
                            while (objectKeys.hasNext()) {
                                String next = objectKeys.next();
                                String string = CommonTools.getJsonString(object, next, "");
                                map.put(next, string);
                            }
                            detailList.add(map);
                        }
                        if (detailList.size() > 0) {
                            recyclerView.k();
                        }
                        adapter.notifyDataSetChanged();
                        if (detailList.size() == 0) {
                            recyclerView.u();
                        }
                        // Shows the bill count, e.g. three bills give "3". loadDetail runs once,
                        // from onCreate, so the list starts empty and the count equals the rows of
                        // this response.
                        countText.setText("" + detailList.size());
                    } else {
                        util.createAlertDialog(AdvanceDetailActivity.this, msg).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    util.createAlertDialog(AdvanceDetailActivity.this, e.getMessage()).show();
                }
            }
        });
    }

    /**
     * Must run after injection, because it writes to titleText and binds recyclerView, and both
     * are null before x.view().inject.
     */
    private void initView() {
        context = this;

        titleText.setText("\u63d0\u73b0\u8bb0\u5f55\u8be6\u60c5");

        prefs = context.getSharedPreferences(SharedPrefNames.userInfoPrefsName, Context.MODE_PRIVATE);
        // Records in the user info preferences that this screen has been opened. commit writes
        // synchronously, and the write is skipped once the flag is already true.
        if (!prefs.getBoolean("is_see_advance", false)) {
            prefs.edit().putBoolean("is_see_advance", true).commit();
        }

        loadingDialog = util.createLoadingDialog(this);
        adapter = new AdvanceDetailAdapter(this, detailList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        applyWithdrawalId = getIntent().getStringExtra("APPLY_WITHDRAWAL_ID");
    }

    /**
     * 展示申请提现实体详情
     */
    private void showEntity(ApplyWithdrawalEntity entity) {
        projectNameText.setText(entity.getProductName());
        statusText.setText(util.getPayStatusLabel(entity.getApplyWithdrawalStatus()));
        applyNumText.setText(entity.getApplyWithdrawalId());
        receiveMoneyText.setText(util.formatYuan(entity.getWithdrawalAmount()));
        realMoneyText.setText(util.formatYuan(entity.getActualLoanAmount()));
        applyTimeText.setText(entity.getApplyWithdrawalTime());
        loanTimeText.setText(entity.getLoanDate());

        failReason = entity.getFailReason();

        // This check only ever hides the contract row. Other statuses leave it at the visibility
        // set in the layout.
        int applyWithdrawalStatus = entity.getApplyWithdrawalStatus();
        if (applyWithdrawalStatus == 0 || applyWithdrawalStatus == 9 || applyWithdrawalStatus == 12){
            contractLayout.setVisibility(View.GONE);//状态为0、9、12时隐藏查看合同
        }
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the activity. Message 3001 expects obj to be a bill map like those in detailList. It
     * opens SettleDetailActivity with that map's pyaAccountBillId as the statement id, and other
     * what values are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3001:
                    Map<String, String> map = (Map) msg.obj;
                    Intent i = new Intent();
                    i.setClass(AdvanceDetailActivity.this, SettleDetailActivity.class);
                    i.putExtra("INTENT_PARAMS_STATEMENT_ID", map.get("pyaAccountBillId"));
                    startActivity(i);
                    break;
            }
        }

    };

    /**
     * Public so that code holding this activity can send it the 3001 message to open a bill's
     * settlement detail.
     */
    public Handler getHandler() {
        return handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before inject looks up the annotated views, or the fields stay
        // null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advance_detail_activity);
        x.view().inject(this);

        initView();
        loadDetail();
    }

    /**
     * These overrides only delegate to BaseActivity. Nothing is reloaded on resume, so the detail
     * is fetched once per activity creation.
     */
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


}
