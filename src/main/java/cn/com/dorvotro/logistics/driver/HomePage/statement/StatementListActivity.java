/*
 * Shows a receivable-statement screen with four tabs, each backed by its own fragment that is
 * swapped into the content_frame container. initView injects the views, labels the tab strip and
 * builds all four fragments once, so switching tabs reuses the same instances. The tab strip's
 * end-of-selection callback passes the chosen index to showFragment, which maps 0 to 3 onto the
 * unconfirmed, confirmed, settling and settled fragments. The page-change callbacks only log or do
 * nothing, so the tab strip alone decides which fragment is shown.
 */
package cn.com.dorvotro.logistics.driver.HomePage.statement;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import cn.com.dorvotro.base.BaseFragmentActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.fragment.AgreeSettleFragment;
import cn.com.dorvotro.logistics.fragment.SettleFragment;
import cn.com.dorvotro.logistics.fragment.UnAgreeSettleFragment;
import cn.com.dorvotro.logistics.fragment.UnableSettleFragment;

import com.gigamole.navigationtabstrip.NavigationTabStrip;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class StatementListActivity extends BaseFragmentActivity implements NavigationTabStrip.OnTabStripSelectedIndexListener, ViewPager.OnPageChangeListener {

    @ViewInject(R.id.tvTitle)
    TextView tvTitle;

    @ViewInject(R.id.ntsTab)
    NavigationTabStrip tabStrip;

    private UnableSettleFragment unconfirmedFragment;
    private AgreeSettleFragment confirmedFragment;
    private UnAgreeSettleFragment settlingFragment;
    private SettleFragment settledFragment;

    /**
     * Only the left button has a case here, and it closes the screen.
     */
    @Event(type= View.OnClickListener.class,value={R.id.btnLeft,R.id.btnRight})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.btnLeft:
                finish();
                break;
        }
    }

    /**
     * Runs from onCreate after setContentView, because injection needs the inflated layout.
     * showFragment expects all four fragment fields to be assigned, and they are built here.
     */
    private void initView() {
        x.view().inject(this);

        tvTitle.setText("应收账单");

        getSharedPreferences(SharedPrefNames.userInfoPrefsName, Context.MODE_PRIVATE);
        // The title order fixes the index mapping used by showFragment: 0 unconfirmed, 1
        // confirmed, 2 settling, 3 settled.
        tabStrip.setTitles(new String[]{"未确认","已确认","结算中","已结算"});
        tabStrip.setOnTabStripSelectedIndexListener(this);
        tabStrip.setOnPageChangeListener(this);
        tabStrip.setTabIndex(0);

        unconfirmedFragment = new UnableSettleFragment();
        confirmedFragment = new AgreeSettleFragment();
        settlingFragment = new UnAgreeSettleFragment();
        settledFragment = new SettleFragment();

        // The unconfirmed fragment is shown first, committed with plain commit while the activity
        // is still being created.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, unconfirmedFragment);
        transaction.commit();
    }

    /**
     * Replaces whatever is in content_frame with the fragment for the index, and an index outside
     * 0 to 3 leaves the current fragment in place. commitAllowingStateLoss lets a switch that
     * arrives after the state was saved go through instead of throwing.
     */
    private void showFragment(int position) {
        FragmentTransaction transaction;
        switch (position){
            case 0:
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame,unconfirmedFragment);
                transaction.commitAllowingStateLoss();
                break;
            case 1:
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame,confirmedFragment);
                transaction.commitAllowingStateLoss();
                break;
            case 2:
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame,settlingFragment);
                transaction.commitAllowingStateLoss();
                break;
            case 3:
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame,settledFragment);
                transaction.commitAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartTabSelected(String title, int index) {
        Log.d(title,index+"--onStartTabSelected");
    }

    /**
     * The swap happens only when selection ends, since onStartTabSelected just logs; tapping the
     * third tab ends with index 2 and shows the settling fragment.
     */
    @Override
    public void onEndTabSelected(String title, int index) {
        Log.d(title,index+"--onEndTabSelected");
        showFragment(index);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statement_list);
        initView();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        Log.d("onPageSelected",position+"--onPageSelected");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
