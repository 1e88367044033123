/*
 * Shows a driver's profile screen and routes taps from it to related screens. The screen draws on
 * cached user, car, authentication and contract data in the user-info SharedPreferences, plus
 * waybill counts from the server. onCreate injects the views, sets up context and prefs in
 * initViews, then starts three independent requests. loadUserInfo writes the server's user and
 * first-car fields into prefs and calls refreshView, which reads them back into the views and into
 * the string fields that click consults. loadStatistics fills the count views directly, while
 * loadDriverInfo stores the team id and driver type and may reveal the statement row. onResume
 * also calls refreshView, so the screen first shows what prefs held before any reply arrives.
 */
package cn.com.dorvotro.logistics.driver.Mine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.http.auth.token.constant.AuthConstants;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.driver.Mine.setting.PersonalMoreActivity;
import cn.com.dorvotro.logistics.driver.Mine.statement.FinancialRecordActivity;
import cn.com.dorvotro.logistics.driver.Mine.statement.StatementListActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.driver.UserContractActivity;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.enums.HttpMethodEnum;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.ServiceUtil;
import cn.com.dorvotro.logistics.utils.LogUtil;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.util;
import cn.com.dorvotro.logistics.view.CircleImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MineActivity extends BaseActivity {
	
	/**
	 * Assigned in initViews, and every load method and refreshView read it, so they must run after
	 * initViews; being static, it is shared by all instances of this activity.
	 */
	private static SharedPreferences prefs;
	
	@ViewInject(R.id.LlStatement)
	LinearLayout statementLayout;
	@ViewInject(R.id.civHeadImg)
	CircleImageView headImg;
	@ViewInject(R.id.tvPhone)
	TextView phoneText;
	@ViewInject(R.id.tvRealNameAuthState)
	TextView authStateText;
	@ViewInject(R.id.tvSignContract)
	TextView signContractText;
	@ViewInject(R.id.tvCarNumber)
	TextView carNumberText;
	@ViewInject(R.id.tvDaySta)
	TextView dayStaText;
	@ViewInject(R.id.tvMonthSta)
	TextView monthStaText;
	@ViewInject(R.id.tvHistory)
	TextView historyText;
	@ViewInject(R.id.tvTitle)
	TextView titleText;
	
	private Context context;
	private MaterialDialog dialog;
	//认证状态,1：认证中，2：已认证，3：审核不通过
	private String authStatus = "0";
	/**
	 * This field and the three below are snapshots of prefs taken by refreshView; click reads the
	 * contract ones to decide whether the contract screen opens.
	 */
	private String twUserId = "";
	private String contractId = "";
	private String contractStatus = "";
	private String carNumber = "";

	/**
	 * The xUtils Event annotation binds this method as the click listener for each listed view id
	 * once x.view().inject runs in onCreate.
	 */
	@Event(type = View.OnClickListener.class, value = { R.id.btnLeft, R.id.LlPerson,
			R.id.LlCar, R.id.LlStatement, R.id.LlSetting, R.id.LlMyWallet,R.id.LlChangePwd,R.id.tvSignContract,
			R.id.LlAuth,R.id.llMyFinancialRecord})
	private void click(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.tvSignContract:
			// Opens the contract screen only when both ids are non-empty and the status is "0" or
			// "2"; an empty id or any other status makes the tap do nothing.
			if(!"".equals(twUserId)&&!"".equals(contractId)){
				if("0".equals(contractStatus)){
					startActivity(new Intent(context,UserContractActivity.class));
				}else if("2".equals(contractStatus)){
					startActivity(new Intent(context,UserContractActivity.class));
				}
			}
			break;
		case R.id.LlAuth:
			// Status "3" goes to the failure screen; every other value, including the default "0",
			// opens the authentication screen.
			if("3".equals(authStatus)){
				startActivity(new Intent(MineActivity.this, AuthFailActivity.class));
			}else{
				startActivity(new Intent(MineActivity.this, AuthActivity.class));
			}
			
			break;
		case R.id.btnLeft:
			finish();
			break;
		case R.id.LlPerson:
			startActivity(new Intent(MineActivity.this, EditPersonalInfoActivity.class));
			break;
		case R.id.LlStatement:
			startActivity(new Intent(MineActivity.this,
					StatementListActivity.class));
			break;
		case R.id.LlCar:
			// Checks the displayed plate text, not the carNumber field; for example an empty plate
			// (length 0), as stored when carList is empty, shows the alert dialog, while any text
			// of 7 or more characters opens the car screen.
			if(carNumberText.getText().length()<7){
				dialog = util.createAlertDialog(MineActivity.this, "\u60a8\u5c1a\u672a\u5206\u914d\u8f66\u8f86\uff0c\u8bf7\u8054\u7cfb\u8c03\u5ea6\u5458\u3002");
				dialog.show();
			}else{
				startActivity(new Intent(MineActivity.this, MyCarActivity.class));
			}
			break;
		case R.id.LlMyWallet:
			// Overwrites the dialog field, as the car case does, replacing the loading dialog
			// created in initViews.
			dialog = util.createAlertDialog(MineActivity.this, "\u5efa\u8bbe\u4e2d...");
			dialog.show();
			break;
		case R.id.LlChangePwd:
			startActivity(new Intent(MineActivity.this, ModifyPasswordActivity.class));
			break;
		case R.id.LlSetting:
			intent = new Intent();
			intent.setClass(context, PersonalMoreActivity.class);
			startActivity(intent);
			break;
		case R.id.llMyFinancialRecord:
			startActivity(new Intent(this,FinancialRecordActivity.class));
			break;
		}
	}

	// 获取司机类型及车队信息
	private void loadDriverInfo() {
		// If the token or driver id is empty the method logs and returns without a request,
		// leaving statementLayout as the layout set it.
		String token = prefs.getString("token", "");
		String driverId = prefs.getString("fss_id", "");

		if (TextUtils.isEmpty(token)) {
			LogUtil.log("token\u4e0d\u80fd\u4e3a\u7a7a\u3002");
			return;
		}

		if (TextUtils.isEmpty(driverId)) {
			LogUtil.log("driver\u4e0d\u80fd\u4e3a\u7a7a\u3002");
			return;
		}

		String url = getString(R.string.fss_server_url) + "fsssys/driver/" + driverId;
		RequestParams params = new RequestParams(url);
		// The token is sent in an Authorization header behind AuthConstants.TOKEN_PREFIX; this
		// request uses a separate base URL (fss_server_url) and GET, unlike the other two.
		params.addHeader("Authorization", AuthConstants.TOKEN_PREFIX + token);

		HttpRequestHelper request = new HttpRequestHelper(this);
		request.setMethod(HttpMethodEnum.GET);
		request.request(params, false, new HttpRequestHelper.ResultCallback() {
			@Override
			public void onResult(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = Integer.valueOf(jsonObject.getString("code"));
					String msg = jsonObject.getString("msg");
					// data is read before code is checked, so a reply without a "data" object
					// throws JSONException and ends in the request-failed toast whatever the code.
					JSONObject data = jsonObject.getJSONObject("data");
					if(code==200){
						// driverType falls back to "0" when absent; for example 1 or 2 makes the
						// statement row visible, while 0, 3 and 4 leave it untouched.
						int driverType = Integer.valueOf(CommonTools.getJsonString(data, "driverType","0"));
						if(driverType!=0&&driverType!=3&&driverType!=4){
							statementLayout.setVisibility(View.VISIBLE);
						}
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("fss_truck_team_id", CommonTools.getJsonString(data,"truckTeamId", ""));
						// Stores the driver type under the key "0" alongside the team id; commit
						// writes synchronously before the callback returns.
						editor.putInt("0", driverType);
						editor.commit();
					}else{
						Log.d("","\u8fd0\u5355\u7edf\u8ba1\u5931\u8d25");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, getString(R.string.request_failed),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	// 获取统计运单
	private void loadStatistics(){
		String url = getString(R.string.server_url) + "api/wlpt/waybill/getWayBillStatistics?";
		RequestParams params = new RequestParams(url);
		// Sends the phone and password from prefs as body parameters; a missing pref is passed as
		// null here.
		params.addBodyParameter("USERNAME", prefs.getString("phone", null));
		params.addBodyParameter("PASSWORD", prefs.getString("password", null));

		HttpRequestHelper request = new HttpRequestHelper(MineActivity.this);
		request.request(params, false, new HttpRequestHelper.ResultCallback() {
			@Override
			public void onResult(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String state = jsonObject.getString("state");
					String code = jsonObject.getString("code");
					String message = jsonObject.getString("message");
					JSONObject data = jsonObject.getJSONObject("data");
					// Only state "1" counts as success; the counts go straight into the views and
					// are not stored in prefs.
					if("1".equals(state)){
						historyText.setText(CommonTools.getJsonString(data, "historyNum", ""));
						dayStaText.setText(CommonTools.getJsonString(data, "dayNum", ""));
						monthStaText.setText(CommonTools.getJsonString(data, "monthNum", ""));
					}else{
						Log.d("","\u8fd0\u5355\u7edf\u8ba1\u5931\u8d25");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, getString(R.string.request_failed),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void initViews() {
		titleText.setText("\u6211\u7684");
		// context must be set before prefs, because prefs is obtained through it.
		context = this;
		// This loading dialog is not shown in this class; the click handler may replace it.
		dialog = util.createLoadingDialog(MineActivity.this);
		prefs=context.getSharedPreferences(SharedPrefNames.userInfoPrefsName,Context.MODE_PRIVATE);
	}
	
	private void loadUserInfo(){
		String url = getString(R.string.server_url) + "api/wlpt/cduser/getSimpleUserInfo?";
		RequestParams params = new RequestParams(url);
		// Same credentials as loadStatistics, but a missing pref falls back to an empty string
		// rather than null.
		params.addBodyParameter("USERNAME",prefs.getString("phone", ""));
		params.addBodyParameter("PASSWORD",prefs.getString("password", ""));
		HttpRequestHelper request = new HttpRequestHelper(MineActivity.this);
		request.request(params, false,new HttpRequestHelper.ResultCallback(){

			@Override
			public void onResult(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String state = jsonObject.getString("state");
					String code = jsonObject.getString("code");
					String message = jsonObject.getString("message");
					// On state "1" all fields are staged in one editor; otherwise the server's
					// message is shown as a toast and prefs stay unchanged.
					if("1".equals(state)){
						JSONObject data = jsonObject.getJSONObject("data");
						JSONObject userInfo = data.getJSONObject("userInfo");
						SharedPreferences.Editor editor = prefs.edit();
						// Each line maps a server key to a pref key; refreshView later reads
						// head_photo_url, status, name, car_number and the three tw_ keys.
						editor.putString("high_praise_rate", CommonTools.getJsonString(userInfo, "HIGHPRAISERATE", null));
						editor.putString("evaluation_number", CommonTools.getJsonString(userInfo, "EVALUATIONCOUNT", null));
						editor.putString("balance", CommonTools.getJsonString(userInfo, "BALANCE", null));
						editor.putString("name", CommonTools.getJsonString(userInfo, "NAME", null));
						editor.putString("user_id", CommonTools.getJsonString(userInfo, "USER_ID", null));
						editor.putString("online_time", CommonTools.getJsonString(userInfo, "ONLINETIMECOUNT", null));
						editor.putString("point_level", CommonTools.getJsonString(userInfo, "LEVEL", null));
						editor.putString("transaction_count", CommonTools.getJsonString(userInfo, "TRANSACTIONCOUNT", null));
						editor.putString("status", CommonTools.getJsonString(userInfo, "STATUS", null));
						editor.putString("web_balance", CommonTools.getJsonString(userInfo, "WEBBALANCE", null));
						editor.putString("service_attitiude_point", CommonTools.getJsonString(userInfo, "SERVICEATTITUDEPOINT", null));
						editor.putString("credit", CommonTools.getJsonString(userInfo, "CREDIT", null));
						editor.putString("transaction_money", CommonTools.getJsonString(userInfo, "TRANSACTIONMONEY", null));
						editor.putString("head_photo_url", CommonTools.getJsonString(userInfo, "HEADPHOTOURL", null));
						editor.putString("guarantee_money", CommonTools.getJsonString(userInfo, "GUARANTEEMONEY", null));
						editor.putString("turnover", CommonTools.getJsonString(userInfo, "TRANSACTIONCOUNTTODATE", null));
						editor.putString("tw_user_id", CommonTools.getJsonString(userInfo, "TWUSERID", null));
						editor.putString("tw_contract_id", CommonTools.getJsonString(userInfo, "CONTRACTID", null));
						editor.putString("tw_contract_status", CommonTools.getJsonString(userInfo, "CONTRACTSTATUS", null));
						
						// getJSONArray throws if carList is missing, jumping to the catch before
						// commit, so none of the staged user fields are saved; only the first car
						// is kept, and an empty list clears the car fields and sets both statuses
						// to "0".
						JSONArray carList = data.getJSONArray("carList");
						if(carList!=null&&carList.length()>0){
							editor.putString("car_id", CommonTools.getJsonString(carList.getJSONObject(0), "CARID", null));
							editor.putString("car_number", CommonTools.getJsonString(carList.getJSONObject(0), "CARNUMBER", null));
							editor.putString("gpsno", CommonTools.getJsonString(carList.getJSONObject(0), "GPSNO", null));
							editor.putString("car_status", CommonTools.getJsonString(carList.getJSONObject(0), "DISPATCHSTATUS", null));
							editor.putString("load_status", CommonTools.getJsonString(carList.getJSONObject(0), "LOADSTATUS", null));
						}else{
							editor.putString("car_id", "");
							editor.putString("car_number", "");
							editor.putString("gpsno", "");
							editor.putString("car_status", "0");
							editor.putString("load_status", "0");
						}
						editor.commit();
						// Runs after commit so refreshView reads the values just written.
						refreshView();
					} else {
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, getString(R.string.request_failed),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Copies prefs into the views and into the fields click uses; it runs on every resume and
	 * after loadUserInfo succeeds.
	 */
	private void refreshView(){
		String headUrl = prefs.getString("head_photo_url", null);
		if(TextUtils.isEmpty(headUrl)){
			headImg.setImageResource(R.drawable.img_default_head_image);
		}else{
			// For example, headUrl "a.jpg" becomes server_imgurl + "upload/a.jpg", which Glide
			// loads into headImg.
			String url = context.getString(R.string.server_imgurl) + "upload/" + headUrl;
			Glide.with(context).load(url).into(headImg);
		}
		authStatus = prefs.getString("status", "0");
		twUserId = prefs.getString("tw_user_id","");
		contractId = prefs.getString("tw_contract_id", "");
		contractStatus = prefs.getString("tw_contract_status", "");
		carNumber = prefs.getString("car_number", "");
		// The name defaults to "--" and follows a fixed greeting prefix.
		phoneText.setText("\u60a8\u597d~"+prefs.getString("name", "--"));
		carNumberText.setText(carNumber);
		
		//认证状态,1：认证中，2：已认证，3：审核不通过
		if("1".equals(authStatus)){
			authStateText.setBackgroundResource(R.drawable.background_auth_in);
			authStateText.setText("\u8ba4\u8bc1\u4e2d");
		}else if("2".equals(authStatus)){
			authStateText.setBackgroundResource(R.drawable.background_auth_ed);
			authStateText.setText("\u5df2\u8ba4\u8bc1");
		}else if("3".equals(authStatus)){
			// Status "3" changes only the text and keeps the current background; values outside 1
			// to 3 leave the badge as the layout or an earlier call set it.
			authStateText.setText("\u5ba1\u6838\u4e0d\u901a\u8fc7");
		}
		
		// An empty user id and an empty contract id give the same unsigned text; statuses "0" and
		// "2" set both text and background, and any other status leaves the badge unchanged.
		if("".equals(twUserId)){
			signContractText.setText("\u672a\u7b7e\u7ea6");
		}else if("".equals(contractId)){
			signContractText.setText("\u672a\u7b7e\u7ea6");
		}else if("0".equals(contractStatus)){
			signContractText.setBackgroundResource(R.drawable.background_auth_in);
			signContractText.setText("\u5f85\u7b7e\u7ea6");
		}else if("2".equals(contractStatus)){
			signContractText.setBackgroundResource(R.drawable.background_auth_ed);
			signContractText.setText("\u5df2\u7b7e\u7ea6");
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine);
		x.view().inject(this);
		initViews();
		// The three requests run with no ordering between them; their callbacks touch views and
		// prefs, so injection and initViews must come first.
		loadUserInfo();
		loadStatistics();
		loadDriverInfo();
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
		// Rerunning refreshView on each resume shows pref changes made while the screen was
		// paused; ServiceUtil is then asked to keep its service running with the application
		// context.
		refreshView();
		ServiceUtil.getInstance().ensureRunning(getApplicationContext());
	}
}
