/*
 * Lists the waybills that the statement detail screen passes in the SETTLE_WAYBILL_DATA extra,
 * with a record count in the header. getHandler exposes a Handler for three message types: 2001
 * opens a waybill's record, 2002 calls its driver, and 2003 fetches that waybill's fees and shows
 * them in a SettleWaybillFeeWindow. The list itself is never fetched here. The refresh callback
 * clears it and resets page, and the load-more callback only advances page.
 */
package cn.com.dorvotro.logistics.driver.HomePage.statement;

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

/**
 * 运单明细
 */
public class SettleWaybillListActivity extends BaseActivity implements UltimateRecyclerView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener
{
	@ViewInject(R.id.tvTitle)
	TextView titleView;

	@ViewInject(R.id.tvTotal)
	TextView totalView;

	@ViewInject(R.id.recycler)
	UltimateRecyclerView recyclerView;

	@Event(value = {R.id.btnLeft}, type = View.OnClickListener.class)
	private void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.btnLeft:
				this.finish();
				break;

			default:
				break;
		}
	}

	private Context context;
	private CommonTools commonTools;
	private MaterialDialog progressDialog;
	/**
	 * A 1-based page index: onRefresh resets it to 1, and loadMore advances it while it is below
	 * pageCount.
	 */
	int  page=1;
	private int pageCount;
	/**
	 * Replaced in loadSelectedWaybills by the list from the Intent, and that same list object is
	 * then handed to the adapter.
	 */
	private List<HashMap<String,String>> waybillList = new ArrayList<HashMap<String, String>>();
	/**
	 * Recreated on every 2003 message before its request starts; the response callback fills and
	 * shows whichever window is current at that point.
	 */
	private SettleWaybillFeeWindow feeWindow;

	private SettleWaybillListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settle_waybill_list_activity);
		x.view().inject(this);
		initView();
	}
	/**
	 * A missing extra becomes an empty list, so later size() calls never see null. An empty list
	 * only raises an alert; the screen stays open and the header reads "共0条记录".
	 */
	private void loadSelectedWaybills(){
		List<HashMap<String,String>>list=(List<HashMap<String, String>>) this.getIntent().getSerializableExtra("SETTLE_WAYBILL_DATA");
		waybillList=list!=null?list:new ArrayList<HashMap<String, String>>();
		if(waybillList==null||waybillList.size()==0){
			util.createAlertDialog(this, "数据不能为空").show();
		}
		totalView.setText("共" + waybillList.size() + "条记录");
	}

	private void initView()
	{
		titleView.setText("运单明细");
		context = this;
		commonTools=new CommonTools(this);
		progressDialog = util.createLoadingDialog(this);
		// Must run before the adapter is built, because it replaces waybillList with the Intent's
		// list.
		loadSelectedWaybills();
		adapter = new SettleWaybillListAdapter(SettleWaybillListActivity.this, waybillList);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		recyclerView.setAdapter(adapter);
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

	private void resetList()
	{
		// Clears the very list the adapter was given and goes back to page 1.
		waybillList.clear();
		page = 1;
	}

	@Override
	public void onRefresh()
	{
		resetList();
	}

	@Override
	public void loadMore(int itemsBeforeMore, int maxLastVisiblePosition)
	{
		// page advances only while pageCount is greater than it; for example, pageCount 3 lets
		// page go 1, 2, 3 and then stop.
		if(pageCount > page)
			page ++;
	}

	/**
	 * Each message carries a Map of one waybill's string fields in obj, and each case reads only
	 * the keys it needs.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case 2001:
					Map<String, String> waybillNumber = (Map<String, String>) msg.obj;
					Intent intent = new Intent();
					intent.setClass(SettleWaybillListActivity.this, WaybillRecordActivity.class);
					// Opens the waybill record screen keyed by the row's waybillCode.
					intent.putExtra("WAYBILLNUMBER", waybillNumber.get("waybillCode"));
					startActivity(intent);
					break;
				case 2002:
					Map<String, String> phoneNumber = (Map<String, String>) msg.obj;
					String driverName=phoneNumber.get("driverName");
					String driverPhone=phoneNumber.get("driverPhone");
					// Name and phone come from the row's driverName and driverPhone.
					commonTools.callPhone(SettleWaybillListActivity.this,driverName,driverPhone);
					break;
				case 2003://明细
					Map<String, String> waybillId = (Map<String, String>) msg.obj;
					// The window is created before the request; if the id turns out empty,
					// loadWaybillFees returns early and this window is never shown.
					feeWindow = new SettleWaybillFeeWindow(context);
					loadWaybillFees(waybillId.get("waybillId"));
					break;
				default:
					break;
			}
		}
	};
	public Handler getHandler(){
		return handler;
	}

	/**
	 * 获取后台费用明细
	 * @param waybillId 运单id
	 */
	private void loadWaybillFees(String waybillId)
	{
		// Stops before any request when the id is null or empty, e.g. a row map without a
		// waybillId key.
		if(TextUtils.isEmpty(waybillId))
		{
			util.createAlertDialog(this, "运单id不能为空").show();
			return;
		}
		String url = getString(R.string.fss_server_url) + "fsspya/waybill";
		String detailUrl = url + "/" + waybillId;
		final RequestParams params = new RequestParams(detailUrl);
		// The token is read from the user-info preferences on each call rather than kept in a
		// field.
		params.addHeader("Authorization", AuthConstants.TOKEN_PREFIX + getSharedPreferences(SharedPrefNames.userInfoPrefsName, MODE_PRIVATE).getString("token",""));
		HttpRequestHelper helper = new HttpRequestHelper(context);
		helper.setMethod(HttpMethodEnum.GET);
		util.requestWithDialog(this,helper, progressDialog, "正在获取数据...");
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
				// Any code other than 200 shows the server's msg and no window.
				if(Integer.valueOf(code) == 200)
				{
					List<HashMap<String,String>> adjustList = new ArrayList<>();
					List<HashMap<String,String>> otherList = new ArrayList<>();
					JSONObject waybillObj = resultObj.getJSONObject("data");
					JSONArray adjustArray = waybillObj.getJSONArray("adjustmentVoList");
					for(int i = 0; i < adjustArray.length(); i ++)
					{
						HashMap<String,String> map = new HashMap<String, String>();
						JSONObject obj = adjustArray.getJSONObject(i);
						Iterator<String> it = obj.keys();
						while(it.hasNext())
						{
							String key = it.next();
							String value = CommonTools.getJsonString(obj,key,"");
							map.put(key, value);
						}
						// Each entry is sorted by its trimmed dictType: waybill_adjustment goes to
						// adjustList, waybill_other_fee to otherList, and any other type is
						// dropped. Entries must carry dictType, since trim() is called on it
						// directly.
						if(map.get("dictType").trim().equals("waybill_adjustment"))
						{
							adjustList.add(map);
						}
						else if(map.get("dictType").trim().equals("waybill_other_fee"))
						{
							otherList.add(map);
						}
					}

					// Fills the window in a fixed order, first fee info from the raw data object,
					// then the other fees, then adjustments, and only then shows it over
					// titleView.
					if (feeWindow != null)
					{
						feeWindow.bindFeeInfo(waybillObj);
						feeWindow.showOtherList(otherList);
						feeWindow.showAdjustList(adjustList);
						feeWindow.showAtLocation(titleView, Gravity.CENTER_VERTICAL, 0, 0);
					}
				}
				else
				{
					util.createAlertDialog(SettleWaybillListActivity.this, msg).show();
				}
				}
				catch (JSONException e)
				{
					// Parse errors are logged and reported to the user.
					e.printStackTrace();
					// Shows a fixed message here rather than the exception text.
					util.createAlertDialog(SettleWaybillListActivity.this, "数据解析失败").show();
				}
			}
		});
	}
}
