/*
 * Lists the contracts of one borrow application. On creation it takes the application id from the
 * LOAN_APPLY_ID intent extra and posts it, with the phone and password saved in the user-info
 * preferences, to the contract-list endpoint. Each contract in the reply becomes a map of string
 * fields. Both the adapter and the row click handler read these maps by position, so the contracts
 * list and the adapter must describe the same rows. Tapping a row opens ContractDetailActivity
 * with that row's file name and file load id, plus the same application id.
 */
package cn.com.dorvotro.logistics.driver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.adapter.ContractAdapter;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.LogUtil;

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
 * 合同列表
 */
public class ContractListActivity extends BaseActivity {

	/**
	 * Filled by x.view().inject in initViews, so neither view can be used before that call.
	 */
	@ViewInject(R.id.tvTitle)
	TextView titleView;
	@ViewInject(R.id.listView)
	ListView listView;
	private SharedPreferences prefs;
	private ContractAdapter adapter;
	/**
	 * Rebuilt on each successful, non-empty reply. A row position in the ListView is an index into
	 * this list, and the list is null until such a reply arrives.
	 */
	private List<Map<String, String>> contracts;
	private Context context=ContractListActivity.this;
	/**
	 * Replaced in initViews by the LOAN_APPLY_ID extra, which is null if the caller did not put
	 * one.
	 */
	private String borrowApplyId="";
	
	@Event(value={R.id.btnLeft}, type= View.OnClickListener.class)
	private void onClick(View v){
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		}
	}
	
	/**
	 * Sends the credentials and the application id as body parameters. All list updates happen
	 * inside the result callback.
	 */
	private void loadContracts(){
		String url=getString(R.string.server_url)+"api/wlpt/finance/getContractList?";
		RequestParams params=new RequestParams(url);
		params.addBodyParameter("USERNAME", prefs.getString("phone", null));
		params.addBodyParameter("PASSWORD", prefs.getString("password",null));
		params.addBodyParameter("borrowApplyId", borrowApplyId);
		HttpRequestHelper httpRequest=new HttpRequestHelper(this);
		httpRequest.request(params, false, new HttpRequestHelper.ResultCallback() {
			
			@Override
			public void onResult(String resultString) {
				JSONObject rootObject;
				JSONArray contractArray;
				try {
					rootObject=new JSONObject(resultString);
					LogUtil.log(rootObject.toString());
					// getString throws JSONException when a key is missing, so a reply without
					// message or state falls to the catch block and hides the list.
					String message=rootObject.getString("message");
					String code=rootObject.getString("state");
					// Only a state of "200" with a non-empty data array shows the list. Any other
					// state, or an empty array, hides it.
					if ("200".equals(code)) {
						contractArray=rootObject.getJSONArray("data");
						if (contractArray!=null&&contractArray.length()>0) {
							listView.setVisibility(View.VISIBLE);
							contracts=new ArrayList<Map<String,String>>();
							for (int i = 0; i < contractArray.length(); i++) {
								JSONObject contract=contractArray.getJSONObject(i);
								Map<String, String> map=new HashMap<String, String>();
								// Each field is read with "" as the fallback value, so the map
								// always gets all sixteen keys.
								map.put("fileName", CommonTools.getJsonString(contract, "fileName", ""));
								map.put("resourceId", CommonTools.getJsonString(contract, "resourceId", ""));
								map.put("contractType", CommonTools.getJsonString(contract, "contractType", ""));
								map.put("companyName", CommonTools.getJsonString(contract, "companyName", ""));
								map.put("isNewRecord", CommonTools.getJsonString(contract, "isNewRecord", ""));
								map.put("borrowApplyId", CommonTools.getJsonString(contract, "borrowApplyId", ""));
								map.put("contractTitle", CommonTools.getJsonString(contract, "contractTitle", ""));
								map.put("eSignatureId", CommonTools.getJsonString(contract, "eSignatureId", ""));
								map.put("createTime", CommonTools.getJsonString(contract, "createTime", ""));
								map.put("contractId", CommonTools.getJsonString(contract, "contractId", ""));
								map.put("eSignatureTime", CommonTools.getJsonString(contract, "eSignatureTime", ""));
								map.put("eSignatureStatusDic", CommonTools.getJsonString(contract, "eSignatureStatusDic", ""));
								map.put("contractNum", CommonTools.getJsonString(contract, "contractNum", ""));
								map.put("eSignatureStatus", CommonTools.getJsonString(contract, "eSignatureStatus", ""));
								map.put("fileLoadId", CommonTools.getJsonString(contract, "fileLoadId", ""));
								map.put("memberId", CommonTools.getJsonString(contract, "memberId", ""));
								contracts.add(map);
							}
							// A new adapter is built on every load, so it always wraps the same
							// list object that the click handler indexes.
							adapter=new ContractAdapter(context, contracts);
							listView.setAdapter(adapter);
						}else {
							listView.setVisibility(View.GONE);
						}
					}else {
						listView.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					LogUtil.log(e.toString());
					listView.setVisibility(View.GONE);
				}
			}
		});
	}
	
	private void initViews(){
		x.view().inject(this);
		titleView.setText("合同列表");
		// The preferences and borrowApplyId must both be set before loadContracts, because it
		// reads both when it builds the request.
		prefs=getSharedPreferences(SharedPrefNames.userInfoPrefsName, Context.MODE_PRIVATE);
		borrowApplyId=getIntent().getStringExtra("LOAN_APPLY_ID");
		loadContracts();
		//列表点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes contracts directly. For example, tapping the third row
				// reads contracts.get(2).
				String fileName=contracts.get(position).get("fileName");
				String fileLoadId=contracts.get(position).get("fileLoadId");
				startActivity(new Intent(context,ContractDetailActivity.class).putExtra("fileName", fileName).putExtra("fileLoadId", fileLoadId).putExtra(ContractDetailActivity.EXTRA_APPLY_WITHDRAWAL_ID, borrowApplyId));
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because view injection looks up the views in
		// it.
		setContentView(R.layout.activity_contract_list);
		initViews();
	}
}
