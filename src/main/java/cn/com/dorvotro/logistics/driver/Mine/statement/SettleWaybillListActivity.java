/*
 * Lists the waybills passed in the intent under "SETTLE_WAYBILL_DATA" and reacts to row actions
 * that arrive as Handler messages. initViews loads the list from the intent before it builds the
 * adapter, so the adapter wraps the final list. Message 2001 opens the waybill record, 2002 calls
 * the driver, and 2003 creates a fee popup and fetches the waybill detail, whose response fills
 * and shows that popup. Pull-to-refresh and load-more only change the page counter and the shared
 * list; neither makes a request.
 */
package cn.com.dorvotro.logistics.driver.Mine.statement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import base.http.auth.token.constant.AuthConstants;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.adapter.SettleWaybillListAdapter;
import cn.com.dorvotro.logistics.driver.HomePage.WaybillRecords.WaybillRecordActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.enums.HttpMethodEnum;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.SettleWaybillFeeWindow;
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

public class SettleWaybillListActivity extends BaseActivity implements UltimateRecyclerView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener{

	@ViewInject(R.id.recycler)
	UltimateRecyclerView recyclerView;
	
	@ViewInject(R.id.tvTitle)
	TextView titleText;
	
	@ViewInject(R.id.tvTotal)
	TextView totalText;
	
	private Context context;
	private MaterialDialog loadingDialog;
	
	private CommonTools commonTools;
	private int totalPages;
	/**
	 * One-based page counter; resetList sets it back to 1 and loadMore raises it while it is below
	 * totalPages.
	 */
	int page = 1;
	
	private SettleWaybillFeeWindow feeWindow;
	private SettleWaybillListAdapter waybillAdapter;
	private List<HashMap<String, String>> waybills = new ArrayList<HashMap<String,String>>();
	
	
	/**
	 * 接收列表点击事件
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(msg.what == 2002){			// 电话
				@SuppressWarnings("unchecked")
				Map<String, String> item = (Map<String, String>) msg.obj;
				String driverName = item.get("driverName");
				String driverPhone = item.get("driverPhone");
				// The name and phone come straight from the row's "driverName" and "driverPhone"
				// keys.
				commonTools.callPhone(SettleWaybillListActivity.this, driverName, driverPhone);
				
			} else if(msg.what == 2001){	// 查看
				@SuppressWarnings("unchecked")
				Map<String, String> item = (Map<String, String>) msg.obj;
				
				Intent intent = new Intent();
				intent.setClass(SettleWaybillListActivity.this, WaybillRecordActivity.class);
				// The record screen is keyed by the row's "waybillCode", not its id.
				intent.putExtra("WAYBILLNUMBER", item.get("waybillCode"));
				startActivity(intent);
				
			} else if(msg.what == 2003) {	// 运费
				@SuppressWarnings("unchecked")
				Map<String, String> item = (Map<String, String>) msg.obj;
				// The popup is created before the request so that the response callback's null
				// check finds it; each tap creates a new one.
				feeWindow = new SettleWaybillFeeWindow(context);
				String id = item.get("waybillId");
				loadWaybillDetail(id);
			}
		}
	};
	
	
	/**
	 * 从上一个界面接受数据
	 */
	private void loadListFromIntent(){
		@SuppressWarnings("unchecked")
		List<HashMap<String, String>> list = (List<HashMap<String, String>>) getIntent().getSerializableExtra("SETTLE_WAYBILL_DATA");
		// Replaces the initial empty list with the intent's list, when there is one. The adapter is
		// created later, in initViews, so it wraps this one.
		if(list != null) this.waybills = list;
		// The initial list is never null, so this alert fires only when the intent held no list or
		// an empty one.
		if(this.waybills == null || this.waybills.size() == 0){
			util.createAlertDialog(SettleWaybillListActivity.this, "数据不能为空").show();
		}
		totalText.setText("共" + this.waybills.size() + "条记录");
	}
	
	
	@Event(value={R.id.btnLeft}, type=View.OnClickListener.class)
	private void onClick(View view){
		
		switch (view.getId()) {
		case R.id.btnLeft:
			SettleWaybillListActivity.this.finish();
			break;
		}
	}
	
	
	
	/**
	 * 加载运单详情
	 */
	private void loadWaybillDetail(String id){
		// An empty id stops here with an alert, so no request is made and the new popup is never
		// shown.
		if(TextUtils.isEmpty(id)){
			util.createAlertDialog(this, "运单id不能为空").show();
			return;
		}
		
		String url = getString(R.string.fss_server_url) + "fsspya/waybill";
		url = url + "/" + id;
		RequestParams params = new RequestParams(url);
		// The token is read from preferences on every call rather than cached.
		String at = getSharedPreferences(SharedPrefNames.userInfoPrefsName, MODE_PRIVATE).getString("token", "");
		params.addHeader("Authorization", AuthConstants.TOKEN_PREFIX + at);
		
		HttpRequestHelper request = new HttpRequestHelper(this.context);
		request.setMethod(HttpMethodEnum.GET);
		util.requestWithDialog(SettleWaybillListActivity.this, request, loadingDialog, "正在获取数据...");
		
		request.request(params, false, new HttpRequestHelper.ResultCallback() {
			@Override
			public void onResult(String result) {
				// Dismissed first, so the dialog closes whichever branch follows.
				loadingDialog.dismiss();
				try{
					JSONObject res = new JSONObject(result);
					String code = res.getString("code");
					String m = res.getString("msg");
					
					if(Integer.valueOf(code) == 200){
						List<HashMap<String, String>> addFees = new ArrayList<HashMap<String,String>>();
						List<HashMap<String, String>> decFees = new ArrayList<HashMap<String,String>>();
						
						JSONObject data = res.getJSONObject("data");
						
						JSONArray adjustmentVoList = data.getJSONArray("adjustmentVoList");
						
						for(int i = 0; i < adjustmentVoList.length(); i++){
							HashMap<String, String> temp = new HashMap<String, String>();
							JSONObject item = adjustmentVoList.getJSONObject(i);
							
							Iterator<String> keys = item.keys();
							while(keys.hasNext()){
								String key = keys.next();
								temp.put(key, CommonTools.getJsonString(item, key, ""));
							}
							
							// Adjustments are sorted by dictType: "waybill_adjustment" entries go
							// to the adjustment list and "waybill_other_fee" entries go to the
							// other-fee list; any other type is dropped.
							if(temp.get("dictType").trim().equals("waybill_adjustment")){				
								// 加扣款项
								addFees.add(temp);
							} else if(temp.get("dictType").trim().equals("waybill_other_fee")){			
								// 其他费用
								decFees.add(temp);
							}
						}
						
						// 显示运单金额详情弹窗
						if(feeWindow != null){
							// The popup gets the whole data object, then both lists, and is shown
							// anchored on the title view.
							feeWindow.bindFeeInfo(data);
							feeWindow.showOtherList(decFees);
							feeWindow.showAdjustList(addFees);
							feeWindow.showAtLocation(titleText, Gravity.CENTER_VERTICAL, 0, 0);
						}
						
					} else {
						util.createAlertDialog(SettleWaybillListActivity.this, m).show();
					}
				}catch(JSONException e){
					e.printStackTrace();
					// Every JSON failure shows this one fixed message instead of the exception
					// text.
					util.createAlertDialog(SettleWaybillListActivity.this, "数据解析失败").show();
				} 
				
			}
		});
		
	}
	
	
	private void initViews(){
		titleText.setText("运单明细");
		context = this;
		commonTools = new CommonTools(this);
		loadingDialog = util.createLoadingDialog(this);
		
		// Must run before the adapter is created, because it may replace the waybills field with
		// the intent's list.
		loadListFromIntent();
		
		// 初始化列表
		waybillAdapter = new SettleWaybillListAdapter(this, waybills);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		recyclerView.setAdapter(waybillAdapter);
	}
	
	
	/**
	 * Clears the same list the adapter wraps, which is the one handed over in the intent.
	 */
	private void resetList(){
		waybills.clear();
		page = 1;
	}

	
	@Override
	public void onRefresh() {
		// 刷新
		resetList();
	}
	
	
	@Override
	public void loadMore(int itemsBeforeMore, int maxLastVisiblePosition) {
		// 加载更多
		if(totalPages > page) {
			// The page goes up only while it is below totalPages; for example, with totalPages 3
			// and page 3 it stays at 3.
			page++;
		}
	}
	
	
	/**
	 * Gives other classes the handler so they can post the 2001, 2002 and 2003 row messages.
	 */
	public Handler getHandler(){
		return handler;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settle_waybill_list_activity);
		// The views must be injected before initViews, which uses titleText, totalText and
		// recyclerView.
		x.view().inject(this);
		initViews();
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
