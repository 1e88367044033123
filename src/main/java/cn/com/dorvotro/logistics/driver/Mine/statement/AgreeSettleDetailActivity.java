/*
 * Shows one settlement statement, fetched by the id passed in the launching intent, and lets the
 * driver agree to it. onCreate injects the views, initData reads the id, token preferences and
 * loading dialog, and loadSettleDetail then issues a GET whose callback fills the fields, the
 * waybill and adjustment lists, and the status-dependent views. The agree button opens a
 * confirmation dialog whose positive button calls confirmAccount, which sends a PUT and on success
 * returns RESULT_OK to the caller and closes the screen. Both requests share the same loading
 * dialog, the same statement id and the same bearer token.
 */
package cn.com.dorvotro.logistics.driver.Mine.statement;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import base.http.auth.token.constant.AuthConstants;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.adapter.StringArrayAdapter;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.enums.HttpMethodEnum;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.util;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 确认和对账单页面
 */
public class AgreeSettleDetailActivity extends BaseActivity {

    /**
     * Opened in initData with the user-info preferences file; only the "token" entry is read, for
     * the Authorization header.
     */
    private SharedPreferences preferences;
    private Context context;
    /**
     * Loading dialog shared by both requests; each result callback dismisses it before handling
     * the response.
     */
    private MaterialDialog dialog;
    private StringArrayAdapter adapter;

    private String statementId;
    /**
     * Every field of the response's data object, stored as a string; it stays null until the first
     * successful load and is passed whole to the adjustment screen.
     */
    private HashMap<String, String> settleData;
    /**
     * Both lists are created once, and the load callback only appends to them, so until a load
     * succeeds the detail screens receive empty lists.
     */
    private List<HashMap<String, String>> waybillList = new ArrayList<>();
    private List<HashMap<String, String>> adjustList = new ArrayList<>();

    @ViewInject(R.id.tvNumber)
    TextView numberView;
    @ViewInject(R.id.tvStatus)
    TextView statusView;
    @ViewInject(R.id.tvTime)
    TextView timeView;
    @ViewInject(R.id.tvCount)
    TextView countView;
    @ViewInject(R.id.tvTotalMoney)
    TextView totalMoneyView;
    @ViewInject(R.id.tvAdjustMoney)
    TextView adjustMoneyView;
    @ViewInject(R.id.tvReceiMoney)
    TextView receiMoneyView;

    @ViewInject(R.id.tvBank)
    TextView bankView;
    @ViewInject(R.id.tvRecPerson)
    TextView recPersonView;
    @ViewInject(R.id.tvBankAccount)
    TextView bankAccountView;
    @ViewInject(R.id.tvPrePayDate)
    TextView prePayDateView;

    @ViewInject(R.id.lvUnAgreeDsc)
    ListView unAgreeDscList;
    @ViewInject(R.id.tvTitle)
    TextView titleView;

    @ViewInject(R.id.llButton)
    LinearLayout buttonLayout;

    /**
     * The waybill-count row and the total-fee row lead to the same waybill list screen.
     */
    @Event(value = {R.id.llWaybillCount, R.id.llTotalFee, R.id.llAdjust, R.id.btnAgree, R.id.btnLeft}, type = View.OnClickListener.class)
    private void onClick(View view) {
        Intent it;

        switch (view.getId()) {
            case R.id.llWaybillCount:
            case R.id.llTotalFee:
                // 计费运单列表
                it = new Intent();
                it.setClass(this, SettleWaybillListActivity.class);
                // The field is declared as List, so the cast selects the Serializable overload of
                // putExtra; the ArrayList of HashMaps it holds is serializable.
                it.putExtra("SETTLE_WAYBILL_DATA", (Serializable) waybillList);
                startActivity(it);
                break;

            case R.id.llAdjust:
                // 调整的账单
                it = new Intent();
                it.setClass(this, SettleAdjustActivity.class);
                it.putExtra("SETTLE_ADJUST_LIST", (Serializable) adjustList);
                // The adjustment screen gets the statement-level fields as well as the adjustment
                // rows.
                it.putExtra("SETTLE_DATA", settleData);
                startActivity(it);
                break;

            case R.id.btnAgree:
                showConfirmDialog();
                break;

            case R.id.btnLeft:
                finish();
                break;

            default:
                break;
        }

    }

    /**
     * 加载对账单详情
     */
    private void loadSettleDetail() {
        // The statement id is appended as a path segment, so an empty id would hit the collection
        // URL; hence the guard below.
        String url = getString(R.string.fss_server_url) + "fsspya/accountBill";

        if (TextUtils.isEmpty(statementId)) {
            util.createAlertDialog(this, "对账单id不能为空。").show();
            return;
        } else {
            url += "/" + statementId;
        }
        RequestParams params = new RequestParams(url);
        // The stored token is sent after the prefix; if none is stored the header carries only the
        // prefix.
        params.addHeader("Authorization", AuthConstants.TOKEN_PREFIX + preferences.getString("token", ""));

        HttpRequestHelper request = new HttpRequestHelper(context);

        request.setMethod(HttpMethodEnum.GET);
        util.requestWithDialog(this, request, dialog, "正在获取数据...");
        request.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                dialog.dismiss();

                try {
                    JSONObject responseObj = new JSONObject(result);
                    String code = responseObj.getString("code");
                    String msg = responseObj.getString("msg");

                    // The server signals success with code "200" in the body, independent of the
                    // HTTP status.
                    if (Integer.valueOf(code) == 200) {
                        List<HashMap<String, String>> wList = new ArrayList<>();
                        List<HashMap<String, String>> aList = new ArrayList<>();
                        HashMap<String, String> mapList;
                        // A fresh map per successful load, so statement fields from an earlier
                        // response are not carried over.
                        settleData = new HashMap<>();
                        JSONObject dataObj = responseObj.getJSONObject("data");
                        Iterator<String> it;
                        String key, value, waybill, adjust;
                        JSONObject object;
                        JSONArray wArray, aArray; // 运单和调整的数组

                        // 取出json对象的每一项，加入HashMap中
                        it = dataObj.keys();
                        // Flattens every key of data, nested arrays included, into string values
                        // via CommonTools.getJsonString with "" as the fallback.
                        while (it.hasNext()) {
                            key = it.next();
                            value = CommonTools.getJsonString(dataObj, key, "");
                            settleData.put(key, value);

                        }

                        // getJSONArray throws JSONException when either list is absent, which
                        // skips all view updates and shows the exception message instead.
                        wArray = dataObj.getJSONArray("waybillVoList");
                        aArray = dataObj.getJSONArray("adjustmentVoList");

                        // Each waybill object becomes one map of its keys to string values; the
                        // adjustment loop below does the same for adjustments.
                        for (int i = 0; i < wArray.length(); i++) {
                            object = wArray.getJSONObject(i);
                            it = object.keys();
                            mapList = new HashMap<>();
                            while (it.hasNext()) {
                                key = it.next();
                                waybill = CommonTools.getJsonString(object, key, "");
                                mapList.put(key, waybill);
                            }
                            wList.add(mapList);
                        }

                        for (int i = 0; i < aArray.length(); i++) {
                            object = aArray.getJSONObject(i);
                            it = object.keys();
                            mapList = new HashMap<>();
                            while (it.hasNext()) {
                                key = it.next();
                                adjust = CommonTools.getJsonString(object, key, "");
                                mapList.put(key, adjust);
                            }
                            aList.add(mapList);
                        }

                        // Rows are appended rather than replacing the lists, so a second
                        // successful load would add to the rows already held.
                        waybillList.addAll(wList);
                        adjustList.addAll(aList);

                        // 对账单基本信息
                        numberView.setText(CommonTools.getJsonString(dataObj, "pyaAccountBillId", ""));
                        // The raw status code is turned into a label by util.getDictLabel; a
                        // missing status falls back to "0".
                        statusView.setText(util.getDictLabel(AgreeSettleDetailActivity.this, CommonTools.getJsonString(dataObj, "accountBillStatus", "0")));
                        // The period reads as begin date, then "至", then end date; a missing date
                        // leaves that side blank.
                        timeView.setText(CommonTools.getJsonString(dataObj, "waybillBeginDate", "") + " 至 " + CommonTools.getJsonString(dataObj, "waybillEndDate", ""));
                        countView.setText("共" + CommonTools.getJsonString(dataObj, "waybillCount", "") + "条");
                        // 金额相关信息
                        totalMoneyView.setText(util.formatYuan(CommonTools.getJsonString(dataObj, "totalFee", "")));
                        // Adjustment totals can be negative, so they go through the signed
                        // formatter with "0" as the default, while total and payable fees use the
                        // unsigned one.
                        adjustMoneyView.setText(util.formatSignedYuan(CommonTools.getJsonString(dataObj, "totalAdjustFee", "0")));
                        receiMoneyView.setText(util.formatYuan(CommonTools.getJsonString(dataObj, "totalPayableFee", "")));
                        prePayDateView.setText(CommonTools.getJsonString(dataObj, "planPayDate", ""));
                        //  银行信息
                        bankView.setText(CommonTools.getJsonString(dataObj, "bankName", ""));
                        recPersonView.setText(CommonTools.getJsonString(dataObj, "bankAccountName", ""));
                        bankAccountView.setText(CommonTools.getJsonString(dataObj, "bankAccountNumber", ""));

                        // 更改控件的状态
                        updateStatusViews(CommonTools.getJsonString(dataObj, "accountBillStatus", "0"));

                    } else {
                        util.createAlertDialog(AgreeSettleDetailActivity.this, msg).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    util.createAlertDialog(AgreeSettleDetailActivity.this, e.getMessage()).show();
                }
            }
        });
    }


    /**
     * 初始化数据
     */
    private void initData() {
        // Kept as a field so the anonymous callbacks and dialog builder can use the activity as a
        // Context.
        context = this;
        // Placeholder title until updateStatusViews sets one; status codes other than 1 and 3
        // leave it as "-".
        titleView.setText("-");
        preferences = getSharedPreferences(SharedPrefNames.userInfoPrefsName, Context.MODE_PRIVATE);
        dialog = util.createLoadingDialog(this);
        // The list of disagreement notes comes from a fixed string array resource, not from the
        // server.
        adapter = new StringArrayAdapter(context, getResources().getStringArray(R.array.StateDetailUnAgreeDsc));
        unAgreeDscList.setAdapter(adapter);

        statementId = getIntent().getStringExtra("INTENT_PARAMS_STATEMENT_ID");
        // Only warns here; loadSettleDetail and confirmAccount each check the id again and stop
        // before building a request.
        if (TextUtils.isEmpty(statementId)) {
            util.createAlertDialog(this, "对账单id为空，请重新进入此页面。").show();
        }


    }

    /**
     * 对账单审核通过
     */
    private void confirmAccount() {
        // Same base URL and id path segment as the detail request, but sent with PUT.
        String url = getString(R.string.fss_server_url) + "fsspya/accountBill/confirmAccount";

        if (TextUtils.isEmpty(statementId)) {
            util.createAlertDialog(this, "对账单id不能为空。").show();
            return;
        } else {
            url += "/" + statementId;
        }
        RequestParams params = new RequestParams(url);
        params.addHeader("Authorization", AuthConstants.TOKEN_PREFIX + preferences.getString("token", ""));

        HttpRequestHelper request = new HttpRequestHelper(context);

        request.setMethod(HttpMethodEnum.PUT);
        util.requestWithDialog(this, request, dialog, "正在获取数据...");
        request.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                dialog.dismiss();

                try {
                    JSONObject responseObj = new JSONObject(result);
                    String code = responseObj.getString("code");
                    String msg = responseObj.getString("msg");

                    if (Integer.valueOf(code) == 200) {
                        Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
                        // RESULT_OK tells the launching screen that the statement was confirmed
                        // before this one closes.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        util.createAlertDialog(AgreeSettleDetailActivity.this, msg).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    util.createAlertDialog(AgreeSettleDetailActivity.this, e.getMessage()).show();
                }
            }
        });
    }


    /**
     * 根据当前状态更新控件的状态
     */
    private void updateStatusViews(String code) {
        try {
            int status_code;
            status_code = Integer.valueOf(code);

            if (status_code == 1) {
                titleView.setText("确认对账单");

                buttonLayout.setVisibility(View.VISIBLE);
                unAgreeDscList.setVisibility(View.VISIBLE);
                return;
            }

            if (status_code == 3) {
                titleView.setText("对账单详情");

                buttonLayout.setVisibility(View.GONE);
                unAgreeDscList.setVisibility(View.GONE);
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();

            titleView.setText("对账单详情");

            buttonLayout.setVisibility(View.GONE);
            unAgreeDscList.setVisibility(View.GONE);
        }
    }

    /**
     * 弹出确认对账单的对话框
     */
    private void showConfirmDialog() {
        // Built on each click, so every press of the agree button opens a new dialog.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);

        builder.content("您确定同意该账单的金额信息吗？")
                .title("提示")
                .titleColor(context.getResources().getColor(R.color.black_title))
                .backgroundColor(context.getResources().getColor(R.color.white))
                .contentColor(context.getResources().getColor(R.color.black_text))
                .contentGravity(GravityEnum.CENTER)
                .negativeText("取消")
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        confirmAccount();
                    }
                });

        builder.build().show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agree_statement_activity);
        // Injection must come before initData, which writes to titleView and unAgreeDscList.
        x.view().inject(this);

        // initData supplies the preferences, loading dialog and statement id that loadSettleDetail
        // reads, so it has to run first.
        initData();
        loadSettleDetail();
    }

    @Override
    protected void onResume() {
        // The lifecycle overrides below only delegate to the superclass; data is loaded once in
        // onCreate, not on resume.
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
