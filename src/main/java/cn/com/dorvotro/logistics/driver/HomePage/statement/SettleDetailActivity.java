/*
 * Shows one settlement statement whose id arrives in the launching Intent: a GET to the
 * accountBill endpoint fetches it, and its totals fill the header views. The same response yields
 * adjustment, withhold and settlement-bill lists. The settlement bills with status 5 feed a
 * BillAdapter list, while the adjustment and withhold lists and a flat string map of the statement
 * are kept in fields. Only after the statement succeeds does a second request load the waybill
 * rows into waybillList. Clicks on the registered rows forward these fields as Serializable extras
 * to the waybill, adjustment and withhold screens.
 */
package cn.com.dorvotro.logistics.driver.HomePage.statement;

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

/**
 * 对账单详情
 */
public class SettleDetailActivity extends BaseActivity
{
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

	@ViewInject(R.id.tvPaidMoney)
	TextView paidMoneyView;

	@ViewInject(R.id.tvUnpaidMoney)
	TextView unpaidMoneyView;

	@ViewInject(R.id.tvStateBillCount)
	TextView stateBillCountView;

	@ViewInject(R.id.lvState)
	MyListView stateListView;

	@ViewInject(R.id.llPaidInfo)
	LinearLayout paidInfoLayout;

	@ViewInject(R.id.llState)
	LinearLayout stateLayout;

	@ViewInject(R.id.llWithhold)
	LinearLayout withholdLayout;

	/**
	 * Each branch forwards whatever the fields hold at the moment of the click, so a tap before
	 * the requests finish sends empty lists and a null settleData.
	 */
	@Event(value = {R.id.btnLeft, 2131231330, 2131231335, 2131231191, 2131231318, 2131231315}, type = View.OnClickListener.class)
	private void onClick(View view)
	{
		Intent intent = new Intent();
		switch (view.getId())
		{
			case R.id.btnLeft:
				this.finish();
				break;

			case R.id.llWaybillCount:
			case R.id.llTotalFee:
				// waybillList is filled only by loadWaybills, which runs after the statement
				// loads, so this toast also appears while that request is pending or if either
				// request failed.
				if(waybillList.size()==0)
				{
					util.showToast(this, "运单列表为空");
				}
				else {
					intent.setClass(this, SettleWaybillListActivity.class);
					// The cast works because waybillList is an ArrayList of HashMaps, both
					// Serializable, so the receiving screen can read it back with
					// getSerializableExtra.
					intent.putExtra("SETTLE_WAYBILL_DATA", (Serializable) waybillList);
					startActivity(intent);
				}
				break;
			case R.id.llAdjust:
				intent.setClass(this, SettleAdjustActivity.class);
				intent.putExtra("SETTLE_ADJUST_LIST", (Serializable)adjustList);
				intent.putExtra("SETTLE_DATA",settleData);
				startActivity(intent);
				break;

			case R.id.llWithhold:
				Intent intent2 = new Intent();
				intent2.setClass(this, SettleWithholdActivity.class);
				intent2.putExtra("SETTLE_WITHHOLD_LIST", (Serializable)withholdList);
				// SettleWithholdActivity finishes itself if this map or the list extra is null;
				// the list field is never null, but settleData is until loadStatement succeeds.
				intent2.putExtra("SETTLE_DATA",settleData);
				startActivity(intent2);
				break;

			default:
				break;
		}
	}

	private Context context;
	private MaterialDialog progressDialog;
	private String statementId;
	/**
	 * Every top-level field of the statement as a string, keyed by its JSON name; built in
	 * loadStatement and handed to the adjustment and withhold screens.
	 */
	private HashMap<String,String> settleData;

	private BillAdapter adapter;

	/**
	 * Starts as an empty list so the click handler can test size() without a null check; rows are
	 * appended by loadWaybills.
	 */
	private List<HashMap<String,String>> waybillList= new ArrayList<>();
	/**
	 * This list and the next are filled from the statement response with addAll, so a repeated
	 * load would append rather than replace.
	 */
	private List<HashMap<String,String>> adjustList=new ArrayList<>();
	private List<HashMap<String,String>> withholdList=new ArrayList<>();
	/**
	 * User-info preferences holding the login token; set in initView and read each time a request
	 * builds its Authorization header.
	 */
	private SharedPreferences sharedPreferences;

	/**
	 * 获取对账单详情
	 */
	private void loadStatement()
	{
		// The id is appended as a path segment, e.g. statementId "S1" gives a URL ending in
		// accountBill/S1.
		String url = getString(R.string.fss_server_url) + "fsspya/accountBill";
		// initView has already warned about an empty id; this check stops the request before a URL
		// is built from it.
		if(TextUtils.isEmpty(statementId))
		{
			util.createAlertDialog(this, "对账单id不能为空。").show();
			return;
		}
		String detailUrl = url + "/" + statementId;
		final RequestParams params = new RequestParams(detailUrl);
		params.addHeader("Authorization", AuthConstants.TOKEN_PREFIX + sharedPreferences.getString("token",""));
		HttpRequestHelper helper = new HttpRequestHelper(context);
		helper.setMethod(HttpMethodEnum.GET);
		// The callback below dismisses this same progressDialog as its first step, before any
		// parsing, so a parse error still clears it.
		util.requestWithDialog(this ,helper, progressDialog, "正在获取数据...");
		helper.request(params, false, new HttpRequestHelper.ResultCallback()
		{
			@Override
			public void onResult(String s)
			{
				progressDialog.dismiss();
				try
				{
					JSONObject resultObj = new JSONObject(s);
					String code = resultObj.getString("code");
					String msg = resultObj.getString("msg");
					// code arrives as a string and is compared numerically; any value other than
					// 200 shows the server's msg and skips everything below, including the waybill
					// request.
					if(Integer.valueOf(code) == 200)
					{
						// These locals shadow the fields of the same name; they are filled here
						// and copied into the fields with addAll, so the fields stay the same list
						// objects.
						List<HashMap<String,String>> adjustList = new ArrayList<>();
						List<HashMap<String,String>> stateList = new ArrayList<>();
						List<HashMap<String,String>> withholdList = new ArrayList<>();
						settleData = new HashMap<String, String>();

						JSONObject statementObj = resultObj.getJSONObject("data");
						// Copies every key of data, the three arrays included, into settleData as
						// strings, with an empty string as the fallback.
						Iterator<String> settleIterator = statementObj.keys();
						while(settleIterator.hasNext())
						{
							String key = settleIterator.next();
							String value = CommonTools.getJsonString(statementObj,key,"");
							settleData.put(key, value);
						}

						// getJSONArray throws JSONException if any of these keys is absent or not
						// an array; the catch below then shows the error and no view is filled.
						JSONArray adjustArray = statementObj.getJSONArray("adjustmentVoList");
						JSONArray stateArray = statementObj.getJSONArray("settlementBillVoList");
						JSONArray withholdArray=statementObj.getJSONArray("withholdVoList");

						for(int i = 0; i < adjustArray.length(); i ++)
						{
							JSONObject adjustObj = adjustArray.getJSONObject(i);
							Iterator<String> it = adjustObj.keys();
							HashMap<String,String> map = new HashMap<String, String>();
							while(it.hasNext())
							{
								String key = it.next();
								String value = CommonTools.getJsonString(adjustObj,key,"");
								map.put(key, value);
							}
							adjustList.add(map);
						}

						for(int i = 0; i < stateArray.length(); i ++)
						{
							JSONObject stateObj = stateArray.getJSONObject(i);
							Iterator<String> it = stateObj.keys();
							HashMap<String,String> map = new HashMap<String, String>();
							while(it.hasNext())
							{
								String key = it.next();
								String value = CommonTools.getJsonString(stateObj,key,"");
								map.put(key, value);
							}
							// Only bills whose trimmed settlementBillStatus parses to 5 go into
							// stateList; a missing status falls back to "0" and is left out. For
							// example " 5 " is kept and "3" is dropped.
							String temp = CommonTools.getJsonString(stateObj, "settlementBillStatus", "0");
							temp = temp.trim();
							int statusCode = Integer.valueOf(temp);
							if(statusCode == 5)
								stateList.add(map);
						}
						// stateList stays local: it is only displayed and never passed to another
						// screen.
						SettleDetailActivity.this.adjustList.addAll(adjustList);

						for(int i = 0; i < withholdArray.length(); i ++)
						{
							JSONObject stateObj = withholdArray.getJSONObject(i);
							Iterator<String> it = stateObj.keys();
							HashMap<String,String> map = new HashMap<String, String>();
							while(it.hasNext())
							{
								String key = it.next();
								String value = CommonTools.getJsonString(stateObj,key,"");
								map.put(key, value);
							}
							withholdList.add(map);
						}
						SettleDetailActivity.this.withholdList.addAll(withholdList);
						numberView.setText(CommonTools.getJsonString(statementObj,"pyaAccountBillId",""));
						// The status code, defaulting to "0", becomes a display label through
						// util.getDictLabel.
						statusView.setText(util.getDictLabel(SettleDetailActivity.this,CommonTools.getJsonString(statementObj,"accountBillStatus","0")));
						timeView.setText(CommonTools.getJsonString(statementObj, "waybillBeginDate", "") + " 至 " + CommonTools.getJsonString(statementObj, "waybillEndDate", ""));
						countView.setText("共" + CommonTools.getJsonString(statementObj, "waybillCount", "") + "条");
						totalMoneyView.setText(util.formatYuan(CommonTools.getJsonString(statementObj, "totalFee", "0")));
						// The adjustment and withhold totals use the signed formatter; the other
						// amounts use formatYuan.
						adjustMoneyView.setText(util.formatSignedYuan(CommonTools.getJsonString(statementObj, "totalAdjustFee", "0")));
						withholdMoneyView.setText(util.formatSignedYuan(CommonTools.getJsonString(statementObj, "totalWithholdFee", "0")));
						// This is a plain string compare, so the withhold row is made visible
						// whenever the text is not exactly "0"; "0.00" would still show it. It is
						// never hidden again here.
						if(!CommonTools.getJsonString(statementObj, "totalWithholdFee", "0").equals("0"))
							withholdLayout.setVisibility(View.VISIBLE);
						receiMoneyView.setText(util.formatYuan(CommonTools.getJsonString(statementObj, "totalPayableFee", "0")));
						// Unlike its neighbours, this amount falls back to an empty string rather
						// than "0" when missing.
						realityReceiMoneyView.setText(util.formatYuan(CommonTools.getJsonString(statementObj, "totalPaymentFee", "")));
						paidMoneyView.setText(util.formatYuan(CommonTools.getJsonString(statementObj, "totalPaidFee", "0")));
						unpaidMoneyView.setText(util.formatYuan(CommonTools.getJsonString(statementObj, "totalUnpaidFee", "0")));
						// Counts only the status-5 bills, not every settlement bill in the
						// response.
						stateBillCountView.setText(stateList.size() + "");

						showStateList(stateList);
						//获取运单列表
						loadWaybills();
					}
					else
					{
						util.createAlertDialog(SettleDetailActivity.this, msg).show();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					// Shows the raw JSONException message to the user.
					util.createAlertDialog(SettleDetailActivity.this, e.getMessage()).show();
				}
			}
		});
	}

	/**
	 * 获取运单列表
	 */
	private void loadWaybills()
	{
		// Requests the statement's waybills by pyaAccountBillId. The rows only land in waybillList
		// and redraw nothing on this screen; they are used when a waybill row is tapped.
		String url = getString(R.string.fss_server_url) + "fsspya/waybill/getList";
		if(TextUtils.isEmpty(statementId))
		{
			util.createAlertDialog(this, "对账单id不能为空。").show();
			return;
		}
		final RequestParams params = new RequestParams(url);
		params.addHeader("Authorization", AuthConstants.TOKEN_PREFIX + sharedPreferences.getString("token",""));
		params.addBodyParameter("pyaAccountBillId", statementId);
		// receiptType is "1" when util.hasDriverRole reports the driver role and "0" otherwise.
		if(util.hasDriverRole(this))
			params.addBodyParameter("receiptType", "1");
		else
			params.addBodyParameter("receiptType", "0");
		HttpRequestHelper helper = new HttpRequestHelper(context);
		helper.setMethod(HttpMethodEnum.GET);
		util.requestWithDialog(this, helper, progressDialog, "正在获取数据...");
		helper.request(params, false, new HttpRequestHelper.ResultCallback()
		{
			@Override
			public void onResult(String s)
			{
				progressDialog.dismiss();
				try
				{
					JSONObject resultObj = new JSONObject(s);
					String code = resultObj.getString("code");
					String msg = resultObj.getString("msg");
					if(Integer.valueOf(code) == 200)
					{
						List<HashMap<String,String>> list = new ArrayList<>();
						// Rows are read from the top level of the response, not from under data as
						// in the statement call.
						JSONArray array = resultObj.getJSONArray("rows");
						for(int i = 0; i < array.length(); i ++)
						{
							JSONObject obj = array.getJSONObject(i);
							Iterator<String> it = obj.keys();
							HashMap<String,String> map = new HashMap<String, String>();
							while(it.hasNext())
							{
								String key = it.next();
								String value = CommonTools.getJsonString(obj, key, "");
								map.put(key, value);
							}
							list.add(map);
						}
						// Appended rather than replaced, so each successful call adds its rows to
						// whatever is already in the list.
						waybillList.addAll(list);
					}
					else
					{
						util.createAlertDialog(SettleDetailActivity.this, msg).show();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					util.createAlertDialog(SettleDetailActivity.this, e.getMessage()).show();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.state_activity);
		// Order matters here: inject binds the @ViewInject fields, then initView sets the
		// preferences, dialog and statementId that loadStatement reads.
		x.view().inject(this);
		initView();
		loadStatement();
	}

	private void initView()
	{
		context = this;
		titleView.setText("对账单详情");
		sharedPreferences = getSharedPreferences(SharedPrefNames.userInfoPrefsName, MODE_PRIVATE);
		progressDialog = util.createLoadingDialog(this);
		statementId = getIntent().getStringExtra("INTENT_PARAMS_STATEMENT_ID");
		// Only warns here; loadStatement still runs and stops at its own check, so an empty id
		// shows two alerts.
		if(TextUtils.isEmpty(statementId))
		{
			util.createAlertDialog(this, "对账单id为空，请重新进入此页面。").show();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * When the list is null or empty, the paid-info and state sections keep whatever visibility
	 * the layout gives them.
	 */
	private void showStateList(List<HashMap<String,String>> stateList)
	{
		if(stateList != null && stateList.size() > 0)
		{
			setupStateAdapter(stateList);
		}
	}

	private void setupStateAdapter(List<HashMap<String,String>> stateList)
	{
		// Both sections are shown only together with the adapter, so they appear only when at
		// least one status-5 bill exists.
		paidInfoLayout.setVisibility(View.VISIBLE);
		stateLayout.setVisibility(View.VISIBLE);
		adapter = new BillAdapter(context, stateList);
		stateListView.setAdapter(adapter);
	}
}
