/*
 * Shows the lines that start from the city, district and customer handed in by the calling screen.
 * onCreate sets the layout and runs initData, which binds views, reads the intent and connects the
 * pull-to-refresh list to the shared lines list through a LineAdapter. Each onResume, and each
 * pull-down that is accepted, calls loadLines. loadLines posts the stored credentials and the
 * filters to the server, and its callback rebuilds lines from the JSON reply and notifies the
 * adapter. The refresh listener and that callback share the refreshable flag and pageIndex.
 */
package cn.com.dorvotro.logistics.driver;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.adapter.LineAdapter;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.CustomToast;
import cn.com.dorvotro.logistics.utils.LogUtil;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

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
 * 线路大厅
 */
public class LineActivity extends BaseActivity {

	@ViewInject(R.id.tvTitle)
	TextView titleView;

	@ViewInject(R.id.ptrListView)
	PullToRefreshListView listView;

	/**
	 * 顶部客户名称
	 */
	@ViewInject(R.id.tvFromAdd)
	TextView fromAddView;

	/**
	 * Set in initData; loadLines reads the phone and password from it for every request.
	 */
	private SharedPreferences preferences;
	/**
	 * 线路适配器
	 */
	private LineAdapter adapter;
	/**
	 * 当前上下文对象
	 */
	private Context context = this;
	/**
	 * 当前页码
	 */
	private int pageIndex = 1;
	/**
	 * 查询条件-城市
	 */
	private String city = "";
	/**
	 * 查询条件-区县
	 */
	private String district = "";
	/**
	 * 查询条件-客户
	 */
	Map<String, String> customer = new HashMap<>();

	/**
	 * 线路数据
	 */
	private List<Map<String, String>> lines = new ArrayList<>();
	/**
	 * 在刷新数据之前设为不可刷新
	 */
	private boolean refreshable = true;

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Binds the @ViewInject fields and the @Event handler. It needs the layout that onCreate
		// has already set, and every view used below depends on it.
		x.view().inject(this);
		titleView.setText("线路大厅");
		preferences = getSharedPreferences(SharedPrefNames.userInfoPrefsName, MODE_PRIVATE);
		// The calling intent must supply CUSTOMER as a serializable map. Its CUSTOMER_NAME is
		// shown at the top and its CUSTOMER_ID goes out with each request, while CITY and DISTRICT
		// are sent as FROM_CITY and FROM_DISTRICT.
		customer = (Map<String, String>) getIntent().getSerializableExtra("CUSTOMER");
		city = getIntent().getStringExtra("CITY");
		district = getIntent().getStringExtra("DISTRICT");
		fromAddView.setText(customer.get("CUSTOMER_NAME"));
		setupListView();
	}

	@Event(value = {R.id.tvFromAdd,R.id.btnLeft,2131230882}, type = View.OnClickListener.class)
	private void onClick (View v){
		// Both the back button and the customer name at the top close the screen.
		switch (v.getId()){
			case R.id.btnLeft:
				finish();
				break;

			case R.id.tvFromAdd:
				finish();
				break;
		}

	}

	/**
	 * 初始化ListView
	 */
	private void setupListView() {
		// lines is handed over once here and never replaced; loadLines only clears and refills
		// this same list object and then notifies the adapter.
		adapter = new LineAdapter(context, lines);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Ignores pull-downs while a request started here is still waiting for its reply,
				// because the flag only turns true again at the start of the callback. For
				// example, two quick pulls send a single request.
				if (refreshable) {
					refreshable = false;
					// A pull-down always starts again from the first page; the callback increments
					// pageIndex after each successful load.
					pageIndex = 1;
					loadLines();
				}
			}
		});
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// No further page is requested; reaching the last row only shows the no-more-data
				// message.
				new CustomToast(LineActivity.this).showMessage(getString(R.string.already_no_data));
			}
		});
	}

	/**
	 * 加载线路信息
	 */
	private void loadLines() {
		// getString returns null for a missing stored phone or password. city, district and
		// customer come from initData, so it must have run before this.
		String url = getString(R.string.server_url) + "api/wlpt/cdsline/findLineList?";
		RequestParams params = new RequestParams(url);
		params.addBodyParameter("USERNAME", preferences.getString("phone", null));
		params.addBodyParameter("PASSWORD", preferences.getString("password", null));
		params.addBodyParameter("FROM_CITY", city);
		params.addBodyParameter("FROM_DISTRICT", district);
		params.addBodyParameter("CUSTOMER_ID", customer.get("CUSTOMER_ID"));
		new HttpRequestHelper(LineActivity.this).request(params, false, new HttpRequestHelper.ResultCallback() {
			@Override
			public void onResult(String s) {
				// Pull-to-refresh is turned back on before parsing, so a failed or malformed reply
				// does not leave it locked.
				refreshable = true;
				try {
					JSONObject root = new JSONObject(s);
					LogUtil.log(root.toString());
					// getString throws JSONException when message or state is missing, which sends
					// such a reply to the catch branch.
					String message = root.getString("message");
					String state = root.getString("state");
					if ("1".equals(state)) {
						// Stops the pull-down indicator only when this load came from a pull;
						// loads started by onResume skip this.
						if (listView.isRefreshing()) {
							listView.onRefreshComplete();
							lines.clear();
						}
						JSONArray linelist = root.getJSONArray("lineList");
						lines.clear();
						// An empty lineList clears the rows on screen and tells the user that no
						// lines leave from this origin; the loop below then adds nothing.
						if(linelist.length() == 0){
							adapter.notifyDataSetChanged();
							new CustomToast(LineActivity.this).showMessage("当前始发地暂无线路！");
						}
						for (int i = 0; i < linelist.length(); i++) {
							Map<String, String> lin = new HashMap<>();
							JSONObject liObj = linelist.getJSONObject(i);
							// Every field is copied as a string with an empty string passed as the
							// fallback, so each map holds the same set of keys.
							lin.put("LINE_ID", CommonTools.getJsonString(liObj, "LINE_ID", ""));
							lin.put("LINE_CARTYPE_ID", CommonTools.getJsonString(liObj, "LINE_CARTYPE_ID", ""));
							lin.put("LINE_NAME", CommonTools.getJsonString(liObj, "LINE_NAME", ""));
							lin.put("LINE_CODE", CommonTools.getJsonString(liObj, "LINE_CODE", ""));
							lin.put("LINE_STATUS", CommonTools.getJsonString(liObj, "LINE_STATUS", ""));
							lin.put("CUSTOMER_ID", CommonTools.getJsonString(liObj, "CUSTOMER_ID", ""));
							lin.put("CUSTOMER_NAME", CommonTools.getJsonString(liObj, "CUSTOMER_NAME", ""));
							lin.put("CONTRACT_ID", CommonTools.getJsonString(liObj, "CONTRACT_ID", ""));
							lin.put("CONTRACT_NAME", CommonTools.getJsonString(liObj, "CONTRACT_NAME", ""));
							lin.put("START_DATE", CommonTools.getJsonString(liObj, "START_DATE", ""));
							lin.put("END_DATE", CommonTools.getJsonString(liObj, "END_DATE", ""));
							lin.put("GOODS_TYPE", CommonTools.getJsonString(liObj, "GOODS_TYPE", ""));
							lin.put("GOODS_TYPE_SECOND", CommonTools.getJsonString(liObj, "GOODS_TYPE_SECOND", ""));
							lin.put("GOODS_TYPE_THIRD", CommonTools.getJsonString(liObj, "GOODS_TYPE_THIRD", ""));
							lin.put("GOODS_NAME", CommonTools.getJsonString(liObj, "GOODS_NAME", ""));
							lin.put("WEIGHT", CommonTools.getJsonString(liObj, "WEIGHT", ""));
							lin.put("VOLUME", CommonTools.getJsonString(liObj, "VOLUME", ""));
							lin.put("PACKAGE_TYPE", CommonTools.getJsonString(liObj, "PACKAGE_TYPE", ""));
							lin.put("PIECE_NO", CommonTools.getJsonString(liObj, "PIECE_NO", ""));
							lin.put("FROM_PROVINCE", CommonTools.getJsonString(liObj, "FROM_PROVINCE", ""));
							lin.put("FROM_CITY", CommonTools.getJsonString(liObj, "FROM_CITY", ""));
							lin.put("FROM_DISTRICT", CommonTools.getJsonString(liObj, "FROM_DISTRICT", ""));
							lin.put("FROM_ADDRESS", CommonTools.getJsonString(liObj, "FROM_ADDRESS", ""));
							lin.put("FROM_LONGITUDE", CommonTools.getJsonString(liObj, "FROM_LONGITUDE", ""));
							lin.put("FROM_LATITUDE", CommonTools.getJsonString(liObj, "FROM_LATITUDE", ""));
							lin.put("FROM_CONTACT_NAME", CommonTools.getJsonString(liObj, "FROM_CONTACT_NAME", ""));
							lin.put("FROM_CONTACT_MOBILE", CommonTools.getJsonString(liObj, "FROM_CONTACT_MOBILE", ""));
							lin.put("TO_PROVINCE", CommonTools.getJsonString(liObj, "TO_PROVINCE", ""));
							lin.put("TO_CITY", CommonTools.getJsonString(liObj, "TO_CITY", ""));
							lin.put("TO_DISTRICT", CommonTools.getJsonString(liObj, "TO_DISTRICT", ""));
							lin.put("TO_ADDRESS", CommonTools.getJsonString(liObj, "TO_ADDRESS", ""));
							lin.put("TO_LONGITUDE", CommonTools.getJsonString(liObj, "TO_LONGITUDE", ""));
							lin.put("TO_LATITUDE", CommonTools.getJsonString(liObj, "TO_LATITUDE", ""));
							lin.put("TO_CONTACT_NAME", CommonTools.getJsonString(liObj, "TO_CONTACT_NAME", ""));
							lin.put("TO_CONTACT_MOBILE", CommonTools.getJsonString(liObj, "TO_CONTACT_MOBILE", ""));
							lin.put("CAR_TYPE", CommonTools.getJsonString(liObj, "CAR_TYPE", ""));
							lin.put("LINE_MILE", CommonTools.getJsonString(liObj, "LINE_MILE", ""));
							lin.put("PAYMENT_UNIT", CommonTools.getJsonString(liObj, "PAYMENT_UNIT", ""));
							lin.put("PAYMENT_PRICE", CommonTools.getJsonString(liObj, "PAYMENT_PRICE", ""));
							lin.put("TOTAL_PAYMENT_PRICE", CommonTools.getJsonString(liObj, "TOTAL_PAYMENT_PRICE", ""));
							lin.put("COLLECTION_COST", CommonTools.getJsonString(liObj, "COLLECTION_COST", ""));
							lin.put("TOTAL_PICK_COST", CommonTools.getJsonString(liObj, "TOTAL_PICK_COST", ""));
							lin.put("TOTAL_DELIVERY_COST", CommonTools.getJsonString(liObj, "TOTAL_DELIVERY_COST", ""));
							lin.put("TOTAL_LOADING_COST", CommonTools.getJsonString(liObj, "TOTAL_LOADING_COST", ""));
							lin.put("TOTAL_UNLOADING_COST", CommonTools.getJsonString(liObj, "TOTAL_UNLOADING_COST", ""));
							lin.put("TOTAL_OTHER_COST", CommonTools.getJsonString(liObj, "TOTAL_OTHER_COST", ""));
							lin.put("TRANSPORT_COST", CommonTools.getJsonString(liObj, "TRANSPORT_COST", ""));
							lin.put("TOTAL_COST", CommonTools.getJsonString(liObj, "TOTAL_COST", ""));
							lin.put("TRANSPORT_WAY", CommonTools.getJsonString(liObj, "TRANSPORT_WAY", ""));
							lin.put("IMG_ANNEX", CommonTools.getJsonString(liObj, "IMG_ANNEX", ""));
							lin.put("COMPANY_ID", CommonTools.getJsonString(liObj, "COMPANY_ID", ""));
							lin.put("REMARK", CommonTools.getJsonString(liObj, "REMARK", ""));
							lin.put("NUMBER_BEGIN", CommonTools.getJsonString(liObj, "NUMBER_BEGIN", ""));
							lin.put("NUMBER_DIGITS", CommonTools.getJsonString(liObj, "NUMBER_DIGITS", ""));
							lines.add(lin);
						}
						// For example, a reply with three lines leaves three maps in lines,
						// notifies the adapter and moves pageIndex from 1 to 2. An empty reply was
						// already notified above.
						if(lines.size() > 0){
							adapter.notifyDataSetChanged();
						}
						pageIndex++;
					} else {
						// Any state other than "1" leaves the current rows alone, stops the
						// refresh indicator and shows a failure toast.
						listView.onRefreshComplete();
						new CustomToast(LineActivity.this).showMessage("获取线路失败！");
					}
				} catch (JSONException e) {
					// Malformed JSON or a missing key ends here: the indicator stops and a
					// request-failed toast appears.
					LogUtil.log(e.toString());
					listView.onRefreshComplete();
					new CustomToast(LineActivity.this).showMessage(getString(R.string.request_failed));
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_line);
		// initData must come after setContentView, because the injection it starts looks up views
		// in that layout.
		initData();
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
		// Each return to the screen empties the list at once and reloads it. The adapter already
		// exists because onCreate runs before onResume; refreshable and pageIndex are left
		// unchanged.
		lines.clear();
		adapter.notifyDataSetChanged();
		loadLines();
	}
}
