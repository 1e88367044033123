/*
 * Lets the user pick a starting city from a list sent by the server and hands the choice back to
 * the calling screen. onResume and each pull-down call loadCities, which posts the stored
 * credentials, parses startCityList with Gson into LineCity objects and refills the shared cities
 * list behind LineCityAdapter. Tapping a row returns that LineCity under the key line_city with
 * RESULT_OK and closes the screen.
 */
package cn.com.dorvotro.logistics.driver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.adapter.LineCityAdapter;
import cn.com.dorvotro.logistics.entity.LineCity;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.utils.CustomToast;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class LineCityActivity extends BaseActivity {

	@ViewInject(R.id.tvTitle)
	TextView titleView;

	/**
	 * 配置监听事件的ListView
	 */
	@ViewInject(R.id.lineListView)
	PullToRefreshListView listView;

	/**
	 * 列表为空时显示的视图
	 */
	@ViewInject(R.id.empty)
	LinearLayout emptyView;

	/**
	 * Set in initData; loadCities reads the phone and password from it for each request.
	 */
	private SharedPreferences preferences;

	/**
	 * 列表项适配器
	 */
	private LineCityAdapter cityAdapter;

	/**
	 * 本地上下文对象
	 */
	private Context context = this;

	/**
	 * 始发地数据集合
	 */
	private List<LineCity> cities = new ArrayList<>();

	private void loadCities() {
		String url = getString(R.string.server_url) + "api/wlpt/cdsline/findLineCity?";
		RequestParams params = new RequestParams(url);
		params.addBodyParameter("USERNAME", preferences.getString("phone", null));
		params.addBodyParameter("PASSWORD", preferences.getString("password", null));
		new HttpRequestHelper(LineCityActivity.this).request(params, false, new HttpRequestHelper.ResultCallback() {
			@Override
			public void onResult(String s) {
				try {
					// The pull-down indicator is stopped first, so it ends even when the parsing
					// below fails.
					if (listView.isRefreshing()) {
						listView.onRefreshComplete();
					}
					JSONObject root = new JSONObject(s);
					String state = root.getString("state");
					String code = root.getString("code");
					String message = root.getString("message");
					// Success needs state "1" and code "0". getString throws when state, code or
					// message is missing, and that ends in the catch branch.
					if ("1".equals(state) && "0".equals(code)) {
						JSONArray startCityList = root.getJSONArray("startCityList");
						List<LineCity> datas = new Gson().fromJson(startCityList.toString(), new TypeToken<List<LineCity>>() {
						}.getType());
						// An empty or null list leaves cities unchanged. After a pull-down, which
						// has already cleared the list, the empty view therefore stays visible.
						if (datas != null && datas.size() > 0) {
							cities.clear();
							cities.addAll(datas);
							cityAdapter.notifyDataSetChanged();
						}
					} else {
						new CustomToast(LineCityActivity.this).showMessage("获取始发地失败");
					}

				} catch (JSONException e) {
					e.printStackTrace();
					new CustomToast(LineCityActivity.this).showMessage(getString(R.string.request_failed));
				}
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		titleView.setText("始发地列表");

		// initListView runs before preferences is set. This works because loadCities first runs
		// from onResume, after onCreate has finished.
		initListView();
		preferences = getSharedPreferences(SharedPrefNames.userInfoPrefsName, MODE_PRIVATE);
	}

	/**
	 * 初始化ListView
	 */
	private void initListView() {
		// The empty view appears whenever cities is empty, for example between a pull-down
		// clearing the list and its reply arriving.
		listView.setEmptyView(emptyView);

		cityAdapter = new LineCityAdapter(context, cities);
		listView.setAdapter(cityAdapter);
		// A ColorDrawable of colour 0 is fully transparent, so tapped rows show no highlight.
		listView.setSelector(new ColorDrawable(0));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row id is used as the index into cities, so the adapter's row ids must equal
				// positions in that list.
				LineCity city = cities.get(Long.valueOf(id).intValue());
				Intent intent = new Intent();
				intent.putExtra("line_city", city);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down empties the list at once and then requests it again.
				cities.clear();
				cityAdapter.notifyDataSetChanged();
				loadCities();
			}
		});
	}

	/**
	 * 设置事件监听
	 */
	@Event(value = {R.id.btnLeft}, type = View.OnClickListener.class)
	private void onClick(View view) {
		int id = view.getId();
		switch (id) {
			// 返回键，跳转到前一个页面
			case R.id.btnLeft:
				finish();
				break;

			default:
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_line_city);
		// Injection must come after setContentView and before initData, which uses the injected
		// views.
		x.view().inject(this);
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
		// Reloads each time the screen comes back into view. The earlier rows stay until a reply
		// with at least one city replaces them.
		loadCities();
	}
}
