/*
 * Shows one statement's details and lets the user confirm it. initView reads the statement id from
 * the intent and sets up prefs, the loading dialog and the list adapter, so it must run before
 * loadSettle. loadSettle GETs the bill by id, copies its fields into settleData, fills the
 * adjustment and withhold lists and the text views, sets up the screen by status, and only then
 * chains loadWaybills to fill waybillList. Row clicks pass these shared lists to sub-screens as
 * intent extras. The agree button asks for confirmation and then PUTs confirmAccount, which
 * returns RESULT_OK and closes the screen.
 */
package cn.com.dorvotro.logistics.driver.HomePage.statement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import base.http.auth.token.constant.AuthConstants;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.adapter.UnagreedDscAdapter;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.enums.HttpMethodEnum;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.CustomToast;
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

public class AgreeSettleDetailActivity extends BaseActivity {
    @ViewInject(R.id.lvUnAgreeDsc)
    ListView unAgreeList;
    @ViewInject(R.id.tvTitle)
    TextView titleView;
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
    @ViewInject(R.id.tvWithholdMoney)
    TextView withholdMoneyView;
    @ViewInject(R.id.tvReceiMoney)
    TextView receiMoneyView;
    @ViewInject(R.id.tvRealityReceiMoney)
    TextView realityReceiMoneyView;
    @ViewInject(R.id.tvBank)
    TextView bankView;
    @ViewInject(R.id.tvRecPerson)
    TextView recPersonView;
    @ViewInject(R.id.tvBankAccount)
    TextView bankAccountView;
    @ViewInject(R.id.tvPrePayDate)
    TextView prePayDateView;
    @ViewInject(R.id.llButton)
    LinearLayout buttonLayout;
    @ViewInject(R.id.llWithhold)
    LinearLayout withholdLayout;
    private UnagreedDscAdapter adapter;
    private Context context;
    private SharedPreferences prefs;
    private MaterialDialog progressDialog;
    /**
     * Filled only by loadWaybills, which runs after loadSettle succeeds; until then the waybill
     * rows show a toast instead of opening the list.
     */
    private List<HashMap<String, String>> waybillList = new ArrayList<HashMap<String, String>>();
    /**
     * Adjustment and withhold rows from loadSettle, one string map per JSON object, passed as
     * extras to SettleAdjustActivity and SettleWithholdActivity.
     */
    private List<HashMap<String, String>> adjustList = new ArrayList<HashMap<String, String>>();
    private List<HashMap<String, String>> withholdList = new ArrayList<HashMap<String, String>>();
    /**
     * Taken from the INTENT_PARAMS_STATEMENT_ID extra in initView; each request method checks it
     * again and stops with an alert when it is empty.
     */
    private String statementId;
    /**
     * Holds each top-level key of the bill's data object as a string, and stays null until
     * loadSettle succeeds; SettleAdjustActivity treats a null SETTLE_DATA as missing data and
     * finishes.
     */
    private HashMap<String,String> settleData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agree_statement_activity);
        // Injection must come before initView, because initView writes to the injected views and
        // sets the list adapter.
        x.view().inject(this);
        // initView sets context, prefs, progressDialog and statementId, all of which loadSettle
        // reads.
        initView();
        loadSettle();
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

    /**
     * xUtils binds this handler to the listed ids; the total-fee and waybill-count rows share one
     * branch.
     */
    @Event(value = {R.id.btnLeft, R.id.llWaybillCount, R.id.llAdjust, R.id.llWithhold, R.id.btnAgree, R.id.llTotalFee}, type = View.OnClickListener.class)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAgree:
                showConfirmDialog();
                break;
            case R.id.btnLeft:
                finish();
                break;
            case R.id.llAdjust:
                Intent intent1 = new Intent();
                intent1.setClass(AgreeSettleDetailActivity.this,SettleAdjustActivity.class);
                // The lists are ArrayList of HashMap, so they can go through the Serializable
                // cast; the receiver reads them back under the same key.
                intent1.putExtra("SETTLE_ADJUST_LIST",(Serializable) adjustList);
                intent1.putExtra("SETTLE_DATA",settleData);
                startActivity(intent1);
                break;
            // Falls through, so tapping the total fee opens the same waybill list as the waybill
            // count.
            case R.id.llTotalFee:
            case R.id.llWaybillCount:
                Intent intent2 = new Intent();
                // The list is still empty while loadWaybills is pending or if it failed, so a
                // toast is shown instead of an empty screen.
                if(waybillList.size()==0){
                    util.showToast(AgreeSettleDetailActivity.this,"运单列表为空");
                }else {
                    intent2.setClass(AgreeSettleDetailActivity.this, SettleWaybillListActivity.class);
                    intent2.putExtra("SETTLE_WAYBILL_DATA", (Serializable) waybillList);
                    startActivity(intent2);
                }
                break;
            case R.id.llWithhold:
                Intent intent = new Intent();
                intent.setClass(AgreeSettleDetailActivity.this,SettleWithholdActivity.class);
                intent.putExtra("SETTLE_WITHHOLD_LIST",(Serializable) withholdList);
                intent.putExtra("SETTLE_DATA",settleData);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 加载对账单详细信息
     */
    private void loadSettle(){
        // The id becomes the last path segment, for example id 42 gives the server URL followed by
        // fsspya/accountBill/42.
        String requestUrl = getString(R.string.fss_server_url) + "fsspya/accountBill";
        if(TextUtils.isEmpty(statementId)){
            util.createAlertDialog(AgreeSettleDetailActivity.this, "对账单id不能为空。").show();
            return;
        }
        requestUrl = requestUrl+"/"+statementId;
        final RequestParams params = new RequestParams(requestUrl);
        // The token saved in the user-info prefs is sent after TOKEN_PREFIX; if none is stored,
        // only the prefix is sent.
        params.addHeader("Authorization", AuthConstants.TOKEN_PREFIX + prefs.getString("token", ""));
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        httpRequestHelper.setMethod(HttpMethodEnum.GET);
        // The shared progressDialog is handed to the request helper with a message; each callback
        // below dismisses it.
        util.requestWithDialog(AgreeSettleDetailActivity.this,
                httpRequestHelper, progressDialog,"正在获取数据...");
        httpRequestHelper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                // Dismissing before parsing closes the dialog on the success, server-error and
                // parse-error paths alike.
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    // The server signals success with code 200; any other code shows the server's
                    // msg in an alert and leaves the screen unfilled.
                    if (Integer.valueOf(code) == 200) {
                        List<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
                        List<HashMap<String, String>> dataList2 = new ArrayList<HashMap<String, String>>();
                        settleData = new HashMap<String, String>();
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Every key is stored, including the three list keys parsed below, with ""
                        // as the fallback value.
                        Iterator it = data.keys();
                        while (it.hasNext()){
                            String key = (String) it.next();
                            String value = CommonTools.getJsonString(data,key,"");
                            settleData.put(key,value);
                        }
                        // getJSONArray throws JSONException when any of the three arrays is
                        // missing; the catch below then shows the error and no view or list is
                        // filled.
                        JSONArray adjustArray = data.getJSONArray("adjustmentVoList");
                        JSONArray withholdArray = data.getJSONArray("withholdVoList");
                        JSONArray settleArray = data.getJSONArray("settlementBillVoList");
                        // Each adjustment object is flattened into a string map of all its keys,
                        // keeping the server's order.
                        for(int i = 0;i<adjustArray.length();i++){
                            JSONObject obj = adjustArray.getJSONObject(i);
                            Iterator et = obj.keys();
                            HashMap<String, String> map = new HashMap<String, String>();
                            while(et.hasNext()){
                                String key = (String) et.next();
                                String val = CommonTools.getJsonString(obj,key,"");
                                map.put(key, val);
                            }
                            dataList.add(map);
                        }
                        // Appended to the field that the adjust-row click handler passes on.
                        adjustList.addAll(dataList);
                        //解析扣款数据
                        for(int i = 0;i<withholdArray.length();i++){
                            JSONObject obj = withholdArray.getJSONObject(i);
                            Iterator et = obj.keys();
                            HashMap<String, String> map = new HashMap<String, String>();
                            while(et.hasNext()){
                                String key = (String) et.next();
                                String val = CommonTools.getJsonString(obj,key,"");
                                map.put(key, val);
                            }
                            dataList2.add(map);
                        }
                        withholdList.addAll(dataList2);
                        //加载数据
                        numberView.setText(CommonTools.getJsonString(data,"pyaAccountBillId",""));
                        // The numeric status is turned into a display label through a dictionary
                        // lookup, with "0" as the fallback when the key is missing.
                        statusView.setText(util.getDictLabel(AgreeSettleDetailActivity.this,CommonTools.getJsonString(data,"accountBillStatus","0")));
                        // Shown as the start date, then 至, then the end date, using empty strings
                        // for missing dates.
                        timeView.setText(CommonTools.getJsonString(data,"waybillBeginDate","")+" 至 "
                        +CommonTools.getJsonString(data,"waybillEndDate",""));
                        // For example, a waybillCount of 12 is shown as 共12条.
                        countView.setText("共"+CommonTools.getJsonString(data,"waybillCount","")+"条");
                        totalMoneyView.setText(util.formatYuan(CommonTools.getJsonString(data,"totalFee","")));
                        adjustMoneyView.setText(util.formatSignedYuan(CommonTools.getJsonString(data,"totalAdjustFee","0")));
                        withholdMoneyView.setText(util.formatSignedYuan(CommonTools.getJsonString(data,"totalWithholdFee","0")));
                        // The withhold row is made visible whenever the string is not exactly "0";
                        // a value of "0.00" still shows it.
                        if(!CommonTools.getJsonString(data,"totalWithholdFee","0").equals("0")){
                            withholdLayout.setVisibility(View.VISIBLE);
                        }
                        receiMoneyView.setText(util.formatYuan(CommonTools.getJsonString(data,"totalPayableFee","")));
                        realityReceiMoneyView.setText(util.formatYuan(CommonTools.getJsonString(data,"totalPaymentFee","")));
                        prePayDateView.setText(CommonTools.getJsonString(data,"planPayDate",""));
                        // Only settlement entries whose settlementType is 4 fill the bank, payee
                        // and account fields. A missing type falls back to "30" and is skipped. If
                        // several entries match, the last one wins.
                        for(int i = 0;i<settleArray.length();i++){
                            JSONObject obj = settleArray.getJSONObject(i);
                            if(Integer.valueOf(CommonTools.getJsonString(obj,"settlementType","30"))==4){
                                bankView.setText(CommonTools.getJsonString(obj,"receiptOrgName",""));
                                recPersonView.setText(CommonTools.getJsonString(obj,"receiptAccountName",""));
                                bankAccountView.setText(CommonTools.getJsonString(obj,"receiptAccountNumber",""));
                            }
                        }

                        // Uses the same raw status string as the label above to choose the title
                        // and whether the confirm controls show.
                        updateStatusView(CommonTools.getJsonString(data,"accountBillStatus","0"));
                        // Waybills are requested only after the bill loads successfully, so a
                        // failed bill load leaves waybillList empty.
                        loadWaybills();
                    }else{
                        util.createAlertDialog(AgreeSettleDetailActivity.this, msg).show();
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    util.createAlertDialog(AgreeSettleDetailActivity.this, ex.getMessage()).show();
                }
            }
        });


    }

    private void loadWaybills(){
        // Unlike the bill endpoints, the statement id goes in as a parameter here and not in the
        // path.
        String requestUrl = getString(R.string.fss_server_url) + "fsspya/waybill/getList";
        if(TextUtils.isEmpty(statementId)){
            util.createAlertDialog(AgreeSettleDetailActivity.this, "对账单id不能为空。").show();
            return;
        }
        final RequestParams params = new RequestParams(requestUrl);
        params.addHeader("Authorization", AuthConstants.TOKEN_PREFIX + prefs.getString("token", ""));
        params.addBodyParameter("pyaAccountBillId",statementId);
        // The receipt type depends on the user's role: "1" for a driver, "0" otherwise.
        if(util.hasDriverRole(AgreeSettleDetailActivity.this)){
            params.addBodyParameter("receiptType","1");
        }else{
            params.addBodyParameter("receiptType","0");
        }
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        httpRequestHelper.setMethod(HttpMethodEnum.GET);
        util.requestWithDialog(AgreeSettleDetailActivity.this,
                httpRequestHelper, progressDialog,"正在获取数据...");
        httpRequestHelper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    if (Integer.valueOf(code) == 200) {
                        List<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
                        // The waybill rows are read from a top-level rows array, not from a data
                        // object.
                        JSONArray rows = jsonObject.getJSONArray("rows");
                        for(int i = 0;i<rows.length();i++){
                            JSONObject obj = rows.getJSONObject(i);
                            Iterator it = obj.keys();
                            HashMap<String, String> map = new HashMap<String, String>();
                            while(it.hasNext()){
                                String key = (String) it.next();
                                String val = CommonTools.getJsonString(obj,key,"");
                                map.put(key, val);
                            }
                            dataList.add(map);
                        }
                        // Appended, and read by the waybill-count and total-fee click branch.
                        waybillList.addAll(dataList);
                    }else{
                        util.createAlertDialog(AgreeSettleDetailActivity.this, msg).show();
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    util.createAlertDialog(AgreeSettleDetailActivity.this, ex.getMessage()).show();
                }
            }
        });


    }

    private void initView() {
        // Set first because the request helpers, the adapter and the confirm dialog builder all
        // use context.
        context = this;
        titleView.setText("-");
        // This prefs file supplies the token that every request sends.
        prefs = getSharedPreferences(SharedPrefNames.userInfoPrefsName,
                Context.MODE_PRIVATE);
        progressDialog = util.createLoadingDialog(AgreeSettleDetailActivity.this);
        // The adapter is built from a fixed string-array resource; updateStatusView shows the list
        // only for status 1.
        adapter = new UnagreedDscAdapter(context, getResources().getStringArray(R.array.StateDetailUnAgreeDsc));
        unAgreeList.setAdapter(adapter);
        //获取对账单id
        statementId = getIntent().getStringExtra("INTENT_PARAMS_STATEMENT_ID");
        // Only warns the user; onCreate still calls loadSettle, which shows its own alert and
        // returns.
        if(TextUtils.isEmpty(statementId)){
            util.createAlertDialog(AgreeSettleDetailActivity.this, "对账单id为空，请重新进入此页面。").show();
        }
    }

    /**
     * 确认对账
     */
    private void confirmAccount(){
        // The confirmation is a PUT with the statement id in the path and no body parameters.
        String requestUrl = getString(R.string.fss_server_url) + "fsspya/accountBill/confirmAccount";
        if(TextUtils.isEmpty(statementId)){
            util.createAlertDialog(AgreeSettleDetailActivity.this, "对账单id不能为空。").show();
            return;
        }
        requestUrl = requestUrl+"/"+statementId;
        final RequestParams params = new RequestParams(requestUrl);
        params.addHeader("Authorization", AuthConstants.TOKEN_PREFIX + prefs.getString("token", ""));
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        httpRequestHelper.setMethod(HttpMethodEnum.PUT);
        util.requestWithDialog(AgreeSettleDetailActivity.this,
                httpRequestHelper, progressDialog,"正在获取数据...");
        httpRequestHelper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    if (Integer.valueOf(code) == 200) {
                        CustomToast cts = new CustomToast(AgreeSettleDetailActivity.this);
                        cts.showMessage("操作成功！");
                        // RESULT_OK tells the launching screen that the statement was confirmed;
                        // the screen closes only on code 200.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }else{
                        util.createAlertDialog(AgreeSettleDetailActivity.this, msg).show();
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    util.createAlertDialog(AgreeSettleDetailActivity.this, ex.getMessage()).show();
                }
            }
        });
    }

    /**
     * Status 1 shows the confirm title, button and list, and status 3 hides them. Any other number
     * leaves the views as they are, so the title stays at the "-" set in initView. A non-numeric
     * status lands in the catch and is shown as details only.
     */
    private void updateStatusView(String status){
        try{
            int sta = Integer.valueOf(status);
            if(sta==1){//未对账
                titleView.setText("确认对账单");
                buttonLayout.setVisibility(View.VISIBLE);
                unAgreeList.setVisibility(View.VISIBLE);
            }else if(sta==3){//已对账
                titleView.setText("对账单详情");
                buttonLayout.setVisibility(View.GONE);
                unAgreeList.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
            titleView.setText("对账单详情");
            buttonLayout.setVisibility(View.GONE);
            unAgreeList.setVisibility(View.GONE);
        }
    }

    private void showConfirmDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content("您确定同意该账单的金额信息吗？");
        builder.title("提示");
        builder.titleColor(context.getResources().getColor(R.color.black_title));
        builder.backgroundColor(context.getResources().getColor(R.color.white));
        builder.contentColor(context.getResources().getColor(R.color.black_text));
        builder.contentGravity(GravityEnum.CENTER);

        builder.negativeText("取消");
        builder.positiveText("确定");
        // Only the positive button has a callback, so cancelling sends no request.
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                confirmAccount();
            }
        });
        MaterialDialog dialog = builder.build();
        dialog.show();
    }
}
