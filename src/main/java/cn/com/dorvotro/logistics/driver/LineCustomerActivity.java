/*
 * Lists the customers served from one origin city and district, fetched from the server with the
 * login saved in user-info preferences. The origin comes from the CITY and DISTRICT extras and can
 * be replaced by picking a new one in LineCityActivity, which updates the fields and reloads.
 * onResume empties the list and requests it again. Pull-to-refresh also requests it, guarded by
 * refreshAllowed so a new pull starts nothing until the previous response arrives. Tapping a row
 * opens LineActivity with that customer's map plus the current origin.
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
import cn.com.dorvotro.logistics.adapter.CustomerAdapter;
import cn.com.dorvotro.logistics.entity.LineCity;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.CustomToast;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.LogUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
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
 * 线路客户
 */
public class LineCustomerActivity extends BaseActivity {
	@ViewInject(R.id.tvTitle) TextView titleView;
	@ViewInject(R.id.ptrListView) PullToRefreshListView listView;
	@ViewInject(R.id.tvFromAdd) TextView fromAddView;

	/**
	 * Created in setupList over the customers list, so it exists before onResume, which follows
	 * onCreate, calls notifyDataSetChanged on it.
	 */
	private CustomerAdapter adapter;
	private Context context = LineCustomerActivity.this;

	private SharedPreferences prefs;

	/**
	 * Current origin: set from the intent in init, replaced in onActivityResult, and sent as
	 * FROM_CITY and FROM_DISTRICT on every request.
	 */
	private String city = "", district = "";

	/**
	 * Backing list shared with the adapter; it is cleared and refilled in place rather than
	 * replaced, so the adapter keeps seeing the same list object.
	 */
	private List<Map<String, String>> customers = new ArrayList<Map<String, String>>();

	/**
	 * Pull-to-refresh gate: false from the moment a pull starts a request until that request's
	 * callback runs, so repeated pulls in between send nothing.
	 */
	private boolean refreshAllowed = true;
	
	@SuppressWarnings("unused")
	@Event(value = { R.id.btnLeft, R.id.tvRight, R.id.tvFromAdd }, type = View.OnClickListener.class)
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
			
		// Opens the origin picker with request code 10001, the code onActivityResult checks for.
		case R.id.tvFromAdd:
			Intent add = new Intent();
			add.setClass(context, LineCityActivity.class);
			startActivityForResult(add, 10001);
			break;
			
		default:
			break;
		}
	}

	private void init() {
		// Injection must come first; the views used just below are null until it runs.
		x.view().inject(this);
		titleView.setText("客户列表");
		prefs = getSharedPreferences(SharedPrefNames.userInfoPrefsName, Context.MODE_PRIVATE);
		city = getIntent().getStringExtra("CITY");
		district = getIntent().getStringExtra("DISTRICT");
		// Shows city and district joined with no separator.
		fromAddView.setText(city + district);
		setupList();
	}
	
	private void setupList() {
		adapter = new CustomerAdapter(context, customers);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row positions here start one higher than indexes in customers, so position - 1
				// is used: tapping position 1 sends customers.get(0). The map travels as a
				// Serializable extra together with the current origin.
				startActivity(new Intent(context, LineActivity.class)
						.putExtra("CUSTOMER", (Serializable) customers.get(position - 1))
						.putExtra("CITY", city).putExtra("DISTRICT", district));
			}
		});
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshAllowed) {
					refreshAllowed = false;
					requestCustomers();
				}
			}
		});

		// Reaching the last row only shows a no-more-data toast; the whole list arrives in one
		// response and nothing further is loaded.
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				new CustomToast(LineCustomerActivity.this).showMessage(getString(R.string.already_no_data));
			}
		});
	}

	/**
	 * 请求客户列表
	 */
	private void requestCustomers() {
		String url = getString(R.string.server_url) + "api/wlpt/cdsline/findLineCustomerList?";
		RequestParams params = new RequestParams(url);
		// The login is the saved phone and password entries, read with a null default.
		params.addBodyParameter("USERNAME", prefs.getString("phone", null));
		params.addBodyParameter("PASSWORD", prefs.getString("password", null));
		params.addBodyParameter("FROM_CITY", city);
		params.addBodyParameter("FROM_DISTRICT", district);
		HttpRequestHelper helper = new HttpRequestHelper(this);
		helper.request(params, false, new HttpRequestHelper.ResultCallback() {
			@Override
			public void onResult(String response) {
				// Reopened before parsing, so a failed or malformed response still lets the next
				// pull start a request.
				refreshAllowed = true;
				if (listView.isRefreshing()) {
					listView.onRefreshComplete();
				}
				try {
					JSONObject resObj = new JSONObject(response);
					LogUtil.log(resObj.toString());
					String msg = resObj.getString("message");
					String state = resObj.getString("state");
					// Only state "1" counts as success; any other state shows a fixed failure
					// toast rather than the server message.
					if ("1".equals(state)) {
						if (listView.isRefreshing()) {
							listView.onRefreshComplete();
							customers.clear();
						}
						// The list is replaced wholesale: cleared, then filled from
						// lineCustomerList. A missing key throws JSONException and lands in the
						// catch.
						JSONArray dataArray = resObj.getJSONArray("lineCustomerList");
						customers.clear();
						// With an empty array the adapter is notified here, because the size check
						// below skips it, so the old rows disappear; a no-lines toast follows.
						if (dataArray.length() == 0) {
							adapter.notifyDataSetChanged();
							new CustomToast(LineCustomerActivity.this).showMessage("当前始发地暂无线路！");
						}
						for (int i = 0; i < dataArray.length(); i++) {
							Map<String, String> customerMap = new HashMap<String, String>();
							JSONObject dataObject = dataArray.getJSONObject(i); // 客户
							// Each row keeps only CUSTOMER_ID and CUSTOMER_NAME, with empty
							// strings for absent fields; this map is what LineActivity receives.
							customerMap.put("CUSTOMER_ID", CommonTools.getJsonString(dataObject, "CUSTOMER_ID", ""));
							customerMap.put("CUSTOMER_NAME", CommonTools.getJsonString(dataObject, "CUSTOMER_NAME", ""));
							customers.add(customerMap);
						}
						if (customers.size() > 0) {
							adapter.notifyDataSetChanged();
						}
					} else {
						new CustomToast(LineCustomerActivity.this).showMessage( "获取客户失败！");
					}
				} catch (JSONException e) {
					// A parse error logs the exception and shows the request-failed toast.
					LogUtil.log(e.toString());
					new CustomToast(LineCustomerActivity.this).showMessage(getString(R.string.request_failed));
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed pick from the 10001 request is handled; cancelling the picker keeps the
		// current origin.
		if(resultCode == RESULT_OK&&requestCode==10001){
			// The picked LineCity arrives as the line_city extra. This local shadows the city
			// field, hence this.city below; both fields are replaced before the reload so the
			// request uses them.
			LineCity city = (LineCity) data.getSerializableExtra("line_city");
			fromAddView.setText(city.getCity()+city.getDistrict());
			this.city=city.getCity();
			this.district = city.getDistrict();
			requestCustomers();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_line_customer);
		// init injects views and builds the list; onResume, which runs next, makes the first
		// request.
		init();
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
		// Runs on every return to the screen, including after the picker closes. onActivityResult
		// runs before it, so this reload also uses the new origin.
		customers.clear();
		adapter.notifyDataSetChanged();
		requestCustomers();
	}
}
