package cn.com.dorvotro.logistics.driver.Mine.statement;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import analytics.page.tracker.PageStatistics;

import cn.com.dorvotro.base.BaseFragmentActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.fragment.ConfirmedFragment;
import cn.com.dorvotro.logistics.fragment.SettledFragment;
import cn.com.dorvotro.logistics.fragment.SettlingFragment;
import cn.com.dorvotro.logistics.fragment.UnconfirmedFragment;

import com.gigamole.navigationtabstrip.NavigationTabStrip;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 	应收账单列表
 */
public class StatementListActivity extends BaseFragmentActivity implements NavigationTabStrip.OnTabStripSelectedIndexListener, ViewPager.OnPageChangeListener{

	@ViewInject(R.id.tvTitle)
	TextView titleText;
	
	@ViewInject(R.id.ntsTab)
	NavigationTabStrip tabStrip;
	
	// fragment
	private UnconfirmedFragment unconfirmedFragment;
	private ConfirmedFragment confirmedFragment;
	private SettlingFragment settlingFragment;
	private SettledFragment settledFragment;
	
	
	
	/**
	 * Injection runs here, so initViews must be called after setContentView. Fragment 0 is put
	 * into content_frame first, matching tab index 0.
	 */
	private void initViews(){
		x.view().inject(this);
		titleText.setText("应收账单");
		tabStrip.setTitles("未确认", "已确认", "结算中", "已结算");
		tabStrip.setOnTabStripSelectedIndexListener(this);
		tabStrip.setOnPageChangeListener(this);
		tabStrip.setTabIndex(0);
		
		// 初始化fragment
		unconfirmedFragment = new UnconfirmedFragment();
		confirmedFragment = new ConfirmedFragment();
		settlingFragment = new SettlingFragment();
		settledFragment  = new SettledFragment();
		
		// 首次显示第一个fragment
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.k(R.id.content_frame, unconfirmedFragment);
		transaction.f();
	}
	
	
	
	/**
	 * Indices follow the title order set in initViews: 0 未确认, 1 已确认, 2 结算中, 3 已结算. Any other index
	 * does nothing. The same four fragment instances are reused on every switch.
	 */
	private void switchFragment(int index){
		
		switch (index) {
		case 0:
			FragmentTransaction transaction1 = getSupportFragmentManager().beginTransaction();
			transaction1.k(R.id.content_frame, unconfirmedFragment);
			transaction1.g();
			break;
		case 1:
			FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
			transaction2.k(R.id.content_frame, confirmedFragment);
			transaction2.g();
			break;
		case 2:
			FragmentTransaction transaction3 = getSupportFragmentManager().beginTransaction();
			transaction3.k(R.id.content_frame, settlingFragment);
			transaction3.g();
			break;
		case 3:
			FragmentTransaction transaction4 = getSupportFragmentManager().beginTransaction();
			transaction4.k(R.id.content_frame, settledFragment);
			transaction4.g();
			break;

		default:
			break;
		}
		
	}
	
	
	
	
	
	@Event(value={R.id.btnLeft, R.id.lv}, type=View.OnClickListener.class)
	private void onClick(View view){
		
		switch (view.getId()) {
		case R.id.btnLeft:
			StatementListActivity.this.finish();
			break;
		default:
			break;
		}
		
	}
	
	
	
	@Override
	public void c(String title, int index) {
		Log.d(title, index + "--onStartTabSelected");
	}



	/**
	 * Fragment switching is driven only from this callback; c just logs.
	 */
	@Override
	public void g(String title, int index) {
		Log.d(title, index + "--onEndTabSelected");
		switchFragment(index);
	}
	
	

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}


	@Override
	public void onPageSelected(int position) {
		Log.d("onPageSelected", position + "--onPageSelected");
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statement_list);
		initViews();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// The PageStatistics onResume and onPause calls are paired; keep both or neither.
		PageStatistics.onResume(this);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		PageStatistics.onPause(this);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
