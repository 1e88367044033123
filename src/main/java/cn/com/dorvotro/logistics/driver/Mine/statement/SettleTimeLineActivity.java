/*
 * Shows a screen titled "日志" with a ListView. initViews gives a SettleTimeLineAdapter the items
 * list, and the back button finishes the activity.
 */
package cn.com.dorvotro.logistics.driver.Mine.statement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.adapter.SettleTimeLineAdapter;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.utils.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SettleTimeLineActivity extends BaseActivity {

	@ViewInject(R.id.list)
	ListView listView;
	
	@ViewInject(R.id.tvTitle)
	TextView titleText;
	
	private Context context;
	private SettleTimeLineAdapter adapter;
	/**
	 * The adapter receives this same list instance in initViews.
	 */
	private List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
	
	
	private void initViews(){
		context = SettleTimeLineActivity.this;
		titleText.setText("日志");
		getSharedPreferences(SharedPrefNames.userInfoPrefsName, Context.MODE_PRIVATE);
		util.createLoadingDialog(this);
		
		// Uses context, which is assigned on the line above.
		adapter = new SettleTimeLineAdapter(context, items);
		listView.setAdapter(adapter);
	}
	
	
	@Event(value={R.id.btnLeft}, type=View.OnClickListener.class)
	private void onClick(View view){
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		}
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settle_time_line_activity);
		// The views must be injected before initViews, because it writes to titleText and
		// listView.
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
