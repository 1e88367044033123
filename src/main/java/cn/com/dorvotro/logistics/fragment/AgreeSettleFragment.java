/*
 * Shows a paged list of account bills with status value 3 for the signed-in user, with
 * pull-to-refresh and load-on-scroll. initView wires the adapter to the shared items list and
 * calls refreshData. refreshData clears items and resets pageNum before loadData sends an
 * authorised GET; the response callback hands the body to parseResponse, which appends rows and
 * recomputes totalPages. loadMore asks for the next page only while pages remain, and the Handler
 * returned by getHandler lets callers trigger a reload or open a bill's detail screen.
 */
package cn.com.dorvotro.logistics.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.com.dorvotro.base.BaseFragment;
import cn.com.dorvotro.logistics.adapter.AgreeSettleAdapter;
import cn.com.dorvotro.logistics.driver.HomePage.statement.AgreeSettleDetailActivity;
import cn.com.dorvotro.logistics.driver.HomePage.statement.StatementListActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.enums.HttpMethodEnum;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.LogUtil;
import cn.com.dorvotro.logistics.utils.util;
import base.http.auth.token.constant.AuthConstants;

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
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Pull-to-refresh arrives through onRefresh and restarts at page one; reaching the list end
 * arrives through loadMore and requests the next page.
 */
public class AgreeSettleFragment extends BaseFragment implements
		UltimateRecyclerView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

	@ViewInject(R.id.tvTotal)
	TextView totalText;

	@ViewInject(R.id.recycler)
	UltimateRecyclerView recyclerView;

	private Activity statementActivity;
	private MaterialDialog loadingDialog;
	private SharedPreferences prefs;

	/**
	 * One-based page index sent with every request; refreshData resets it to 1 and only loadMore
	 * advances it.
	 */
	int pageNum = 1;
	/**
	 * Rows per page, also the divisor used to derive totalPages in parseResponse.
	 */
	int pageSize = 12;
	/**
	 * Stays 0 until the first successful response, so loadMore requests nothing before then.
	 */
	private int totalPages; // 总页数
	private AgreeSettleAdapter adapter;
	/**
	 * The same list instance is handed to the adapter, so appends and clears here show up after
	 * notifyDataSetChanged; each entry is one bill as a flat key-to-string map.
	 */
	private List<Map<String, String>> items = new ArrayList<>();

	private View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		statementActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.agree_settle_fragment, null);
		x.view().inject(this, rootView);
		// initView runs only after inflation and view injection, because it uses recyclerView, and
		// it relies on statementActivity already set in onCreate.
		initView();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	/**
	 * Order matters: prefs must be set before loadData reads the token, and the adapter must exist
	 * before refreshData notifies it, so refreshData comes last.
	 */
	private void initView() {
		prefs = statementActivity.getSharedPreferences(
				SharedPrefNames.userInfoPrefsName, Context.MODE_PRIVATE);
		loadingDialog = util.createLoadingDialog(statementActivity);
		adapter = new AgreeSettleAdapter(statementActivity,
				this, items);
		recyclerView.setLayoutManager(new LinearLayoutManager(statementActivity));
		recyclerView.setOnLoadMoreListener(this);
		// -- enables load more functionality by default
		recyclerView.o();
		recyclerView.setDefaultOnRefreshListener(this);
		recyclerView.setAdapter(adapter);

		refreshData();
	}

	/**
	 * 解析对账单列表
	 *
	 * @param response
	 */
	private void parseResponse(String response) {
		// Expects a JSON body with code, msg, rows and total; any JSONException is shown to the
		// user in an alert.
		try {
			JSONObject jsonObject = new JSONObject(response);
			String code = jsonObject.getString("code");
			String msg = jsonObject.getString("msg");
			if (Integer.valueOf(code) == 200) {
				List<Map<String, String>> recList = new ArrayList<>();
				JSONArray jsonArray = jsonObject.getJSONArray("rows");
				totalText.setText("共" + jsonObject.getInt("total") + "条记录");
				// Ceiling division: total 25 with pageSize 12 gives 25 / 12 = 2, remainder 1
				// raises it to 3; total 24 stays at 2.
				totalPages = (jsonObject.getInt("total") / pageSize);
				if ((jsonObject.getInt("total") % pageSize) > 0) {
					totalPages += 1;
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					Map<String, String> detailMap = new HashMap<String, String>();
					JSONObject detailJson = jsonArray.getJSONObject(i);

					// Every key of the row is copied, with CommonTools.getJsonString supplying ""
					// as the fallback, so the adapter reads bills by their server field names.
					Iterator<String> iterator=detailJson.keys();
					while (iterator.hasNext()){
						String key=iterator.next();
						detailMap.put(key, CommonTools.getJsonString(detailJson,key,""));
					}
					recList.add(detailMap);
				}
				// Only a non-empty page is appended, so an empty later page leaves the list as it
				// is.
				if (recList.size() > 0) {
					recyclerView.k();
					items.addAll(recList);
				}
				// Called even when nothing was appended, so a cleared list from refreshData is
				// redrawn as empty.
				adapter.notifyDataSetChanged();
				// An empty first page means the user has no such bills at all.
				if (recList.size() == 0 && pageNum==1) {
					// 数据为空 不启用上拉加载
					recyclerView.u();
				}
			} else {
				// A non-200 code shows the server's msg and leaves items unchanged.
				util.createAlertDialog(statementActivity, msg).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			util.createAlertDialog(statementActivity, e.getMessage()).show();
		}
	}

	@Override
	public void onRefresh() {
		refreshData();
	}


	@Override
	public void loadMore(int itemsCount, int maxLastVisiblePosition) {
		// With totalPages 3, scrolling at pageNum 2 loads page 3; at pageNum 3 nothing is sent.
		if (totalPages > pageNum) {
			pageNum++;
			loadData();
		}
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * what 5001 reloads from page one; what 5002 expects msg.obj to be one bill map and opens its
	 * detail screen with the pyaAccountBillId value.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 5001) {
				refreshData();
				LogUtil.log("MyTaskTHROWFragment列表刷新");
			} else if (msg.what == 5002) {
				Map<String, String> itemMap = (Map<String, String>) msg.obj;
				Intent intent = new Intent();
				// The detail activity is chosen by host: the Mine package list screen opens the
				// Mine detail activity, any other host opens the HomePage one.
				intent.setClass(statementActivity, statementActivity instanceof cn.com.dorvotro.logistics.driver.Mine.statement.StatementListActivity ? cn.com.dorvotro.logistics.driver.Mine.statement.AgreeSettleDetailActivity.class : AgreeSettleDetailActivity.class);
				intent.putExtra("INTENT_PARAMS_STATEMENT_ID", itemMap.get("pyaAccountBillId"));
				startActivity(intent);
			}
		}
	};

	void refreshData() {
		// Items are cleared and the adapter notified before the request, so the old rows disappear
		// at once even if the request fails.
		items.clear();
		adapter.notifyDataSetChanged();
		pageNum = 1;
		loadData();
	}

	private void loadData() {
		// Without a token the request is skipped with only a log entry, so the list stays empty.
		if (TextUtils.isEmpty(prefs.getString("token", ""))) {
			LogUtil.log("token不能为空。");
			return;
		}
		String urlString = getString(R.string.fss_server_url) + "fsspya/accountBill/list?";
		RequestParams params = new RequestParams(urlString);
		// The header value is the token prefix followed by the stored token.
		params.addHeader("Authorization", AuthConstants.TOKEN_PREFIX + prefs.getString("token", ""));
		params.addBodyParameter("pageNum", String.valueOf(pageNum));
		params.addBodyParameter("pageSize", String.valueOf(pageSize));
		// Fixed status filter sent with every page.
		params.addBodyParameter("accountBillStatus", "3");


		// Users with the driver role query by truck team id, which HomePageFragment.loadDriverInfo
		// stores under the same key; a missing id shows an alert and sends nothing.
		if (util.hasDriverRole(getActivity())) {
			String truckTeamId = prefs.getString("fss_truck_team_id", "");
			if (TextUtils.isEmpty(truckTeamId)) {
				util.createAlertDialog(statementActivity,
						"车队ID不能为空。请联系管理员！").show();
				return;
			}
			params.addBodyParameter("receiptId", truckTeamId);
		} else {
			// Other users query by their own fss_id, sent as "" if it was never stored.
			params.addBodyParameter("receiptId", prefs.getString("fss_id", ""));
		}


		HttpRequestHelper helper = new HttpRequestHelper(statementActivity);
		helper.setMethod(HttpMethodEnum.GET);
		// loadingDialog is handed over here with its message and is dismissed in the result
		// callback.
		util.requestWithDialog(statementActivity, helper, loadingDialog, "正在获取数据...");
		helper.request(params, false, new HttpRequestHelper.ResultCallback() {
			@Override
			public void onResult(String result) {
				// Dismissed before parsing, so the dialog closes even when parseResponse ends in
				// an error alert.
				loadingDialog.dismiss();
				parseResponse(result);
			}
		});
	}

}
