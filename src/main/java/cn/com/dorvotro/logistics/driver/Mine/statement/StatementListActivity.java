/*
 * Hosts four receivable-statement fragments under a tab strip and swaps which one fills
 * content_frame as tabs are chosen. initViews injects the views, sets four tab titles, registers
 * both listeners, creates all four fragments once and commits the first one. onEndTabSelected
 * calls switchFragment, which replaces the content with the fragment for index 0 to 3 and ignores
 * any other index. The ViewPager callbacks only log, and onResume and onPause report the page to
 * PageStatistics.
 */
package cn.com.dorvotro.logistics.driver.Mine.statement;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import base.stats.page.PageStatistics;

import cn.com.dorvotro.base.BaseFragmentActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.fragment.AgreeSettleFragment;
import cn.com.dorvotro.logistics.fragment.SettleFragment;
import cn.com.dorvotro.logistics.fragment.UnAgreeSettleFragment;
import cn.com.dorvotro.logistics.fragment.UnableSettleFragment;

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
	private UnableSettleFragment unconfirmedFragment;
	private AgreeSettleFragment confirmedFragment;
	private UnAgreeSettleFragment settlingFragment;
	private SettleFragment settledFragment;
	
	
	
	/**
	 * Injection happens here rather than in onCreate, so it has to stay the first step before
	 * titleText and tabStrip are used.
	 */
	private void initViews(){
		x.view().inject(this);
		titleText.setText("应收账单");
		tabStrip.setTitles("未确认", "已确认", "结算中", "已结算");
		tabStrip.setOnTabStripSelectedIndexListener(this);
		tabStrip.setOnPageChangeListener(this);
		// Index 0 matches the first fragment committed at the end of this method.
		tabStrip.setTabIndex(0);
		
		// 初始化fragment
		unconfirmedFragment = new UnableSettleFragment();
		confirmedFragment = new AgreeSettleFragment();
		settlingFragment = new UnAgreeSettleFragment();
		// Each fragment is created only once, so switching tabs reuses the same instance through
		// replace.
		settledFragment  = new SettleFragment();
		
		// 首次显示第一个fragment
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.content_frame, unconfirmedFragment);
		// A plain commit works here because this runs from onCreate, before any state is saved.
		transaction.commit();
	}
	
	
	
	private void switchFragment(int index){
		
		switch (index) {
		case 0:
			FragmentTransaction transaction1 = getSupportFragmentManager().beginTransaction();
			transaction1.replace(R.id.content_frame, unconfirmedFragment);
			// commitAllowingStateLoss avoids an exception if a tab is switched after the state has
			// been saved, at the cost of that switch possibly being lost on restore.
			transaction1.commitAllowingStateLoss();
			break;
		case 1:
			FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
			transaction2.replace(R.id.content_frame, confirmedFragment);
			transaction2.commitAllowingStateLoss();
			break;
		case 2:
			FragmentTransaction transaction3 = getSupportFragmentManager().beginTransaction();
			transaction3.replace(R.id.content_frame, settlingFragment);
			transaction3.commitAllowingStateLoss();
			break;
		case 3:
			FragmentTransaction transaction4 = getSupportFragmentManager().beginTransaction();
			transaction4.replace(R.id.content_frame, settledFragment);
			transaction4.commitAllowingStateLoss();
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
	public void onStartTabSelected(String title, int index) {
		// The tab title serves as the log tag.
		Log.d(title, index + "--onStartTabSelected");
	}



	/**
	 * Fragment switching is driven only from this callback; onStartTabSelected just logs.
	 */
	@Override
	public void onEndTabSelected(String title, int index) {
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
		// Only logs; page changes never switch the fragment.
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
		// Paired with onPagePause in onPause, so each visible period is reported to
		// PageStatistics.
		PageStatistics.onPageResume(this);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		PageStatistics.onPagePause(this);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
