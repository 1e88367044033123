/*
 * Shows one account statement fetched from the server by id and lets the user open its waybill and
 * adjustment lists. onCreate injects the views, then initViews sets the context, preferences and
 * loading dialog and reads the id from the intent, and only then does loadSettleDetail send a GET
 * request; that order matters because the request uses all four. The response callback copies the
 * statement object into settleData, appends waybills and adjustments to the activity's lists,
 * fills the text views, and shows the settlement-bill section only for some statement statuses.
 * onClick passes the stored lists to other screens, so they are empty until a response has
 * arrived.
 */
package cn.com.dorvotro.logistics.driver.Mine.statement;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.http.auth.token.constant.AuthConstants;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.adapter.BillAdapter;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.enums.HttpMethodEnum;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.util;
import cn.com.dorvotro.logistics.view.MyListView;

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

public class SettleDetailActivity extends BaseActivity {

	@ViewInject(R.id.tvTitle)
	TextView titleText;

	@ViewInject(R.id.tvNumber)
	TextView numberText;

	@ViewInject(R.id.tvStatus)
	TextView statusText;

	@ViewInject(R.id.tvTime)
	TextView timeText;

	@ViewInject(R.id.tvCount)
	TextView countText;

	@ViewInject(R.id.tvTotalMoney)
	TextView totalMoneyText;	// 总运费

	@ViewInject(R.id.tvAdjustMoney)
	TextView adjustMoneyText;	// 调整金额
	
	@ViewInject(R.id.tvReceiMoney)
	TextView receiMoneyText;	// 对账金额
	
	@ViewInject(R.id.tvBank)
	TextView bankText;
	
	@ViewInject(R.id.tvRecPerson)
	TextView recPersonText;
	
	@ViewInject(R.id.tvBankAccount)
	TextView bankAccountText;
	
	@ViewInject(R.id.tvPrePayDate)
	TextView prePayDateText;
	
	@ViewInject(R.id.tvPaidMoney)
	TextView paidMoneyText;
	
	@ViewInject(R.id.tvUnpaidMoney)
	TextView unpaidMoneyText;
	
	@ViewInject(R.id.tvStateBillCount)
	TextView stateBillCountText;
	
	@ViewInject(R.id.lvState)
	MyListView stateListView;

	@ViewInject(R.id.llPaidInfo)
	LinearLayout paidInfoLayout;
	
	@ViewInject(R.id.llState)
	LinearLayout stateLayout;
	
	private Context context;
	
	private MaterialDialog loadingDialog;
	private SharedPreferences prefs;
	private BillAdapter detailAdapter;
	
	// 对账单id
	private String statementId;
	/**
	 * Every top-level key of the response "data" object, stored as a string; null until the first
	 * successful response, then passed whole to SettleAdjustActivity as "SETTLE_DATA".
	 */
	private HashMap<String, String> settleData;
	
	/**
	 * Appended to, not replaced, on each successful load, and sent as a Serializable extra; the
	 * cast in onClick relies on this staying an ArrayList.
	 */
	private List<HashMap<String, String>> waybills = new ArrayList<HashMap<String,String>>();
	private List<HashMap<String, String>> adjustments = new ArrayList<HashMap<String,String>>();
	
	
	/**
	 * 加载对账单详情
	 */
	private void loadSettleDetail(){
		String url = getString(R.string.fss_server_url) + "fsspya/accountBill";
		// An empty id stops here with an alert, so no request is made and the text views keep
		// their layout defaults.
		if(TextUtils.isEmpty(statementId)){
			util.createAlertDialog(SettleDetailActivity.this, "对账单id不能为空。").show();
			return;
		}
		url = url + "/" +statementId;
		RequestParams params = new RequestParams(url);
		// Reads prefs, which is null until initViews has run.
		params.addHeader("Authorization", AuthConstants.TOKEN_PREFIX + prefs.getString("token", ""));
		
		HttpRequestHelper request = new HttpRequestHelper(context);
		request.setMethod(HttpMethodEnum.GET);
		util.requestWithDialog(SettleDetailActivity.this, request, loadingDialog, "正在获取数据...");
		
		request.request(params, false, new HttpRequestHelper.ResultCallback() {
			@Override
			public void onResult(String result) {
				// Dismissed before parsing, so the dialog closes on success, on an error code and
				// on a JSON failure alike.
				loadingDialog.dismiss();
				try {
					JSONObject res = new JSONObject(result);
					String code = res.getString("code");
					String message = res.getString("msg");
					
					if(Integer.valueOf(code) == 200){
						List<HashMap<String, String>> waybillList = new ArrayList<HashMap<String,String>>();
						List<HashMap<String, String>> adjustList = new ArrayList<HashMap<String,String>>();
						List<HashMap<String, String>> stateList	 = new ArrayList<HashMap<String,String>>();
						
						// A fresh map on each response, so keys from an earlier response never
						// linger.
						settleData = new HashMap<String, String>();
						JSONObject data = res.getJSONObject("data");
						
						// 对账单
						Iterator<String> keys = data.keys();
						while(keys.hasNext()){
							String key = keys.next();
							String value = CommonTools.getJsonString(data, key, "");
							settleData.put(key, value);
						}
						
						// org.json throws JSONException if any of the three arrays is missing;
						// then nothing below runs and the alert shows the exception message.
						JSONArray waybills = data.getJSONArray("waybillVoList");
						JSONArray adjust = data.getJSONArray("adjustmentVoList");
						JSONArray states = data.getJSONArray("settlementBillVoList");
						
						// 运单
						for(int i = 0; i < waybills.length(); i++){
							JSONObject item = waybills.getJSONObject(i);
							
							Iterator<String> waybillKeys = item.keys();
							HashMap<String, String> temp = new HashMap<String, String>();
							while(waybillKeys.hasNext()){
								String key = waybillKeys.next();
								String value = CommonTools.getJsonString(item, key, "");
								temp.put(key, value);
							}
							
							waybillList.add(temp);
						}
						
						// 调整
						for(int i = 0; i < adjust.length(); i++){
							JSONObject item = adjust.getJSONObject(i);
							
							Iterator<String> adjustKeys = item.keys();
							HashMap<String, String> temp = new HashMap<String, String>();
							while(adjustKeys.hasNext()){
								String key = adjustKeys.next();
								String value = CommonTools.getJsonString(item, key, "");
								temp.put(key, value);
							}
							
							adjustList.add(temp);
						}
						
						// 结算单列表
						for(int i = 0; i < states.length(); i++){
							JSONObject item = states.getJSONObject(i);
							
							Iterator<String> adjustKeys = item.keys();
							HashMap<String, String> temp = new HashMap<String, String>();
							while(adjustKeys.hasNext()){
								String key = adjustKeys.next();
								String value = CommonTools.getJsonString(item, key, "");
								temp.put(key, value);
							}
							
							// Only settlement bills whose settlementBillStatus is 5 are kept; a
							// missing status falls back to "0" and is dropped. For example,
							// statuses 5, 3 and 5 keep two bills, and stateBillCountText shows
							// "2".
							String currentStatus = CommonTools.getJsonString(item, "settlementBillStatus", "0").trim();
							if(Integer.valueOf(currentStatus) == 5){
								stateList.add(temp);
							}
						}
						
						// Qualified with the outer instance because the local JSONArray named
						// waybills hides the field here.
						SettleDetailActivity.this.waybills.addAll(waybillList);
						adjustments.addAll(adjustList);
						
						// 对账单
						numberText.setText(CommonTools.getJsonString(data, "pyaAccountBillId", ""));
						statusText.setText(util.getDictLabel(SettleDetailActivity.this, CommonTools.getJsonString(data, "accountBillStatus", "0")));
						// Shows the waybill date range as "begin 至 end"; a missing date leaves
						// that side empty.
						timeText.setText(CommonTools.getJsonString(data, "waybillBeginDate", "") + " 至 " + CommonTools.getJsonString(data, "waybillEndDate", ""));
						countText.setText("共" + CommonTools.getJsonString(data, "waybillCount", "") + "条");
						totalMoneyText.setText(util.formatYuan(CommonTools.getJsonString(data, "totalFee", "0")));
						adjustMoneyText.setText(util.formatSignedYuan(CommonTools.getJsonString(data, "totalAdjustFee", "0")));
						receiMoneyText.setText(util.formatYuan(CommonTools.getJsonString(data, "totalPayableFee", "0")));
						paidMoneyText.setText(util.formatYuan(CommonTools.getJsonString(data, "totalPaidFee", "0")));
						unpaidMoneyText.setText(util.formatYuan(CommonTools.getJsonString(data, "totalUnpaidFee", "0")));
						// Counts only the status-5 bills kept above, not the whole
						// settlementBillVoList.
						stateBillCountText.setText(stateList.size() + "");
						prePayDateText.setText(CommonTools.getJsonString(data, "planPayDate", ""));
						bankText.setText(CommonTools.getJsonString(data, "bankName", ""));
						recPersonText.setText(CommonTools.getJsonString(data, "bankAccountName", ""));
						bankAccountText.setText(CommonTools.getJsonString(data, "bankAccountNumber", ""));
						
						// Passes the raw status string; showStateListIfNeeded parses it and
						// ignores values it cannot parse.
						showStateListIfNeeded(CommonTools.getJsonString(data, "accountBillStatus", "0"), stateList);
						
					} else {
						util.createAlertDialog(SettleDetailActivity.this, message).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					util.createAlertDialog(SettleDetailActivity.this, e.getMessage()).show();
				}
			}
		});
	}
	
	
	/**
	 * 初始化界面
	 */
	private void initViews(){
		// Set before anything else, because the request helper and the BillAdapter both receive
		// this field.
		context = this;
		titleText.setText("对账单详情");
		prefs = getSharedPreferences(SharedPrefNames.userInfoPrefsName, Context.MODE_PRIVATE);
		loadingDialog = util.createLoadingDialog(SettleDetailActivity.this);
		
		// If the extra is missing, this alert shows and onCreate still calls loadSettleDetail,
		// which shows its own alert and returns without a request.
		statementId = getIntent().getStringExtra("INTENT_PARAMS_STATEMENT_ID");
		if(TextUtils.isEmpty(statementId)){
			util.createAlertDialog(SettleDetailActivity.this, "对账单id为空，请重新进入此页面。").show();
		}
	}
	


	@Event(value={R.id.btnLeft, R.id.llWaybillCount, R.id.llTotalFee, R.id.llAdjust, R.id.llState}, type=View.OnClickListener.class)
	private void onClick(View view){
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.btnLeft:
			SettleDetailActivity.this.finish();
			break;
		// Both the total-fee and the waybill-count rows open the same waybill list.
		case R.id.llTotalFee:
		case R.id.llWaybillCount:		// 运单列表
			intent.setClass(SettleDetailActivity.this, SettleWaybillListActivity.class);
			// Sends whatever has loaded so far; before the response it is an empty list.
			intent.putExtra("SETTLE_WAYBILL_DATA", (Serializable) waybills);
			startActivity(intent);
			break;
		case R.id.llAdjust:
			intent.setClass(SettleDetailActivity.this, SettleAdjustActivity.class);
			intent.putExtra("SETTLE_ADJUST_LIST", (Serializable) adjustments);
			// settleData is still null if the user taps before the response arrives.
			intent.putExtra("SETTLE_DATA", settleData);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 按对账单状态显示结算单列表
	 */
	private void showStateListIfNeeded(String status, List<HashMap<String, String>> stateList){
		try{
			int currentStatus = Integer.valueOf(status);
			// Statuses 8 through 13 inclusive show the list: "10" or "13" shows it, while "7" or
			// "14" leaves it hidden.
			if(currentStatus >= 8 && currentStatus < 13) {
				showStateList(stateList);
			} else if(currentStatus == 13) {
				showStateList(stateList);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	private void showStateList(List<HashMap<String, String>> states){
		// Makes both the paid-info block and the settlement-bill block visible; neither is made
		// visible anywhere else in this class.
		paidInfoLayout.setVisibility(View.VISIBLE);
		stateLayout.setVisibility(View.VISIBLE);
		
		// A new adapter is built on each call around the list passed in.
		detailAdapter = new BillAdapter(context, states);
		stateListView.setAdapter(detailAdapter);
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.state_activity);
		x.view().inject(this);
		initViews();
		loadSettleDetail();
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
}
