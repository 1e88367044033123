/*
 * Hosts the waybill statistics screen, swapping two fragments into content_frame with a two-button
 * toggle. initData() creates both fragments once and shows the week one first. switchTab()
 * restyles the buttons and replaces the shown fragment for index 0 (week) or 1 (month). The right
 * header area opens the waybill record list, and onResume() repeats a location permission check
 * each time the screen comes back to the foreground.
 */
package cn.com.dorvotro.logistics.driver.HomePage.WaybillRecords;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.fragment.DayWaybillFragment;
import cn.com.dorvotro.logistics.fragment.WaybillStatMonthFragment;
import cn.com.dorvotro.logistics.utils.LocationPermissionChecker;
import cn.com.dorvotro.logistics.utils.util;

import com.afollestad.materialdialogs.MaterialDialog;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class WaybillStatActivity extends FragmentActivity{
	
	@ViewInject(R.id.tvTitle) TextView titleView;
	@ViewInject(R.id.btnWeek) Button weekButton;
	@ViewInject(R.id.btnMonth) Button monthButton;

	private MaterialDialog progressDialog;
	/**
	 * Created once in initData() and reused on every switch, so switching back re-adds the same
	 * instance rather than a new one.
	 */
	private DayWaybillFragment weekFragment;
	private WaybillStatMonthFragment monthFragment;


	public WaybillStatActivity() {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

			}
		};
	}

	@Event(value = { R.id.btnLeft, R.id.btnMonth, R.id.btnWeek,R.id.llRight}, 
			type = View.OnClickListener.class)
	private void click(final View v) {
		switch (v.getId()) {
			case R.id.btnLeft:
				this.finish();
				break;
			case R.id.btnMonth:
				switchTab(1);
				break;
			case R.id.btnWeek:
				switchTab(0);
				break;
			case R.id.llRight:
				Intent intent = new Intent(WaybillStatActivity.this, WaybillRecordListActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
	}
	
	private void initData() {
		titleView.setText("运单统计");
		progressDialog = util.createLoadingDialog(this);
		// The loading dialog cannot be dismissed by back or by an outside tap.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		getSharedPreferences(SharedPrefNames.userInfoPrefsName, MODE_PRIVATE);

		
		weekFragment = new DayWaybillFragment();
		monthFragment = new WaybillStatMonthFragment();
		
		switchTab(0);
	}
	
	/**
	 * Index 0 selects week and 1 selects month. Each case highlights its own button, greys the
	 * other, and commits a replace, so only one fragment sits in content_frame. Any other index
	 * does nothing.
	 */
	private void switchTab(int tabIndex) {
		switch (tabIndex) {
		case 0:
			weekButton.setBackgroundResource(R.drawable.waybill_stat_week_btn_select);
			weekButton.setTextColor(getResources().getColor(R.color.white));
			monthButton.setBackgroundResource(R.drawable.waybill_stat_month_btn_unselect);
			monthButton.setTextColor(getResources().getColor(R.color.text_color_light_gray));
			
			final FragmentTransaction weekFragmentTransaction = getSupportFragmentManager().beginTransaction();
			weekFragmentTransaction.replace(R.id.content_frame, weekFragment);
			weekFragmentTransaction.commit();
			
			break;

		case 1:
			weekButton.setBackgroundResource(R.drawable.waybill_stat_week_btn_unselect);
			weekButton.setTextColor(getResources().getColor(R.color.text_color_light_gray));
			monthButton.setBackgroundResource(R.drawable.waybill_stat_month_btn_select);
			monthButton.setTextColor(getResources().getColor(R.color.white));
			
			final FragmentTransaction monthFragmentTransaction = getSupportFragmentManager().beginTransaction();
			monthFragmentTransaction.replace(R.id.content_frame, monthFragment);
			monthFragmentTransaction.commit();
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not just after creation, so the check repeats after returning from
		// another screen; it is given the application context rather than the activity.
		LocationPermissionChecker.getInstance().checkLocationPermission(WaybillStatActivity.this.getApplicationContext());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.waybill_stat);
		// Injection must come before initData(), whose switchTab() call styles the injected
		// buttons.
		x.view().inject(this);
		initData();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
