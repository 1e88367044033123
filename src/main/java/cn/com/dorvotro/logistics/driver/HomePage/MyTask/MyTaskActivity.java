/*
 * Hosts the driver's tasks as three tabs, in progress, unusual and failed review, each shown by
 * its own fragment. initView starts three list requests, one per tab, and only counts each
 * returned array to label its tab. Every successful response increments loadedCount and calls
 * showContent. On the third success, showContent dismisses the shared loading dialog, sets the
 * titles and shows the in-progress fragment. Choosing a tab swaps fragments in content_frame.
 * messageHandler, returned by getMessageHandler, rewrites one tab's count. Results from screens
 * started with request codes 6001 to 6003 are passed to the matching fragment's handler.
 */
package cn.com.dorvotro.logistics.driver.HomePage.MyTask;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import cn.com.dorvotro.logistics.driver.Mine.GuideAcitivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.fragment.MyTaskIngFragment;
import cn.com.dorvotro.logistics.fragment.MyTaskThrowFragment;
import cn.com.dorvotro.logistics.fragment.MyTaskUndoFragment;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.LocationPermissionChecker;
import cn.com.dorvotro.logistics.utils.util;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gigamole.navigationtabstrip.NavigationTabStrip;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的任务
 */
public class MyTaskActivity extends FragmentActivity implements NavigationTabStrip.OnTabStripSelectedIndexListener, ViewPager.OnPageChangeListener {
    /**
     * Titles are in the order in progress, unusual, failed, and switchFragment uses the same index
     * order.
     */
    @ViewInject(R.id.ntsTab)
    NavigationTabStrip tabStrip;
    @ViewInject(R.id.btnRight)
    Button rightButton;
    @ViewInject(R.id.tvTitle)
    TextView titleText;

    //标题
    private String ingTabTitle = "进行中", unusualTabTitle = "异常", failedTabTitle = "不通过";
    private Context context;
    private SharedPreferences preferences;
    /**
     * Shown for tab index 2 and notified for request code 6001.
     */
    private MyTaskUndoFragment failedFragment;
    /**
     * Shown for tab index 0 and first on screen; notified for request code 6002.
     */
    private MyTaskIngFragment ingFragment;
    /**
     * Shown for tab index 1 and notified for request code 6003.
     */
    private MyTaskThrowFragment unusualFragment;
    /**
     * One non-cancelable dialog shared by all three list loads.
     */
    private MaterialDialog progressDialog;
    /**
     * Counts successful loads. A failed load never increments it, so showContent then never passes
     * its check of 3.
     */
    private int loadedCount;

    /**
     * btnLeft closes this screen and llGuide opens GuideAcitivity.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.btnLeft, R.id.llGuide, R.id.btnRight})
    private void click(View view) {
        switch (view.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.llGuide:
                startActivity(new Intent(this, GuideAcitivity.class));
                break;
        }
    }

    /**
     * arg1 carries the count. Each case rewrites one title and resets all three, so the other two
     * keep their last text; for example, what 7002 with arg1 3 sets "异常(3)".
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 7001:
                    ingTabTitle = "进行中(" + message.arg1 + ")";
                    tabStrip.setTitles(new String[]{ingTabTitle, unusualTabTitle, failedTabTitle});
                    break;
                case 7002:
                    unusualTabTitle = "异常(" + message.arg1 + ")";
                    tabStrip.setTitles(new String[]{ingTabTitle, unusualTabTitle, failedTabTitle});
                    break;
                case 7003:
                    failedTabTitle = "不通过(" + message.arg1 + ")";
                    tabStrip.setTitles(new String[]{ingTabTitle, unusualTabTitle, failedTabTitle});
                    break;
            }
        }


    };

    /**
     * Dismisses the shared dialog at the first failed load and toasts the message; no fragment is
     * attached then.
     */
    private void showErrorMessage(String message) {
        progressDialog.dismiss();
        util.showToast(this, message);
    }

    /**
     * 加载进行中运单列表
     */
    private void loadIngTasks() {
        // First page of up to 40 items, filtered by ISPROGRESS; the tab count is the length of
        // this page, not a server-side total.
        String url = getString(R.string.server_url) + "api/wlpt/waybill/waybillList?";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("USERNAME", preferences.getString("phone", null));
        params.addBodyParameter("PASSWORD", preferences.getString("password", null));
        params.addBodyParameter("CURRENTPAGE", "1");
        params.addBodyParameter("SHOWCOUNT", String.valueOf(40));
        params.addBodyParameter("DATATYPE", "1");
        params.addBodyParameter("ISPROGRESS", "1");
        HttpRequestHelper requestHelper = new HttpRequestHelper(context);
        util.requestWithDialog(this, requestHelper, progressDialog, "正在获取数据...");
        requestHelper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    String state = jsonResult.getString("state");
                    String code = jsonResult.getString("code");
                    String message = jsonResult.getString("message");
                    // state must be integer text: Integer.valueOf throws NumberFormatException,
                    // which this catch of JSONException does not handle.
                    if (Integer.valueOf(state) == 1) {
                        loadedCount++;
                        JSONArray waybillList = jsonResult.getJSONArray("data");
                        int waybillCount = waybillList.length();
                        // Only the title is stored here; showContent applies it to the tab strip.
                        ingTabTitle = "进行中(" + waybillCount + ")";
                        showContent();
                    } else {
                        showErrorMessage(message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    showErrorMessage(e.getMessage());
                }
            }
        });
    }

    // 三个列表都加载完成后才显示标签和默认页
    private void showContent() {
        // Each of the three loads adds one on success, so the content appears once, whichever
        // order the responses arrive in.
        if (loadedCount == 3) {
            progressDialog.dismiss();
            tabStrip.setTitles(new String[]{ingTabTitle, unusualTabTitle, failedTabTitle});
            // Selects the first tab, and the next lines attach its fragment directly.
            tabStrip.setTabIndex(0);
            FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
            fragmentManager.replace(R.id.content_frame, ingFragment);
            fragmentManager.commitAllowingStateLoss();
        }

    }

    /**
     * 加载审核不通过运单列表
     */
    private void loadFailedTasks() {
        // Same list endpoint as loadIngTasks, filtered by STATUS instead of ISPROGRESS.
        String url = getString(R.string.server_url) + "api/wlpt/waybill/waybillList?";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("USERNAME", preferences.getString("phone", null));
        params.addBodyParameter("PASSWORD", preferences.getString("password", null));
        params.addBodyParameter("CURRENTPAGE", "1");
        params.addBodyParameter("SHOWCOUNT", String.valueOf(40));
        params.addBodyParameter("DATATYPE", "1");
        params.addBodyParameter("STATUS", "-16");
        HttpRequestHelper requestHelper = new HttpRequestHelper(context);
        util.requestWithDialog(this, requestHelper, progressDialog, "正在获取数据...");
        requestHelper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    String state = jsonResult.getString("state");
                    String code = jsonResult.getString("code");
                    String message = jsonResult.getString("message");
                    if (Integer.valueOf(state) == 1) {
                        loadedCount++;
                        ArrayList<HashMap<String, String>> failedTasks = new ArrayList<>();
                        JSONArray waybillList = jsonResult.getJSONArray("data");
                        int waybillCount = waybillList.length();
                        failedTabTitle = "不通过(" + waybillCount + ")";
                        showContent();
                    } else {
                        showErrorMessage(message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    showErrorMessage(e.getMessage());
                }
            }
        });
    }

    /**
     * 加载异常运单列表
     */
    private void loadUnusualTasks() {
        // Uses the separate unusual-list endpoint, filtered by UNUSUAL_STATUS.
        String url = getString(R.string.server_url) + "api/wlpt/waybill/waybillUnusualList?";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("USERNAME", preferences.getString("phone", null));
        params.addBodyParameter("PASSWORD", preferences.getString("password", null));
        params.addBodyParameter("CURRENTPAGE", "1");
        params.addBodyParameter("SHOWCOUNT", String.valueOf(40));
        params.addBodyParameter("DATATYPE", "1");
        params.addBodyParameter("UNUSUAL_STATUS", "0");
        HttpRequestHelper requestHelper = new HttpRequestHelper(context);
        util.requestWithDialog(this, requestHelper, progressDialog, "正在获取数据...");
        requestHelper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    String state = jsonResult.getString("state");
                    String code = jsonResult.getString("code");
                    String message = jsonResult.getString("message");
                    if (Integer.valueOf(state) == 1) {
                        loadedCount++;
                        ArrayList<HashMap<String, String>> unusualTasks = new ArrayList<>();
                        JSONArray waybillList = jsonResult.getJSONArray("data");
                        int waybillCount = waybillList.length();
                        unusualTabTitle = "异常(" + waybillCount + ")";
                        showContent();
                    } else {
                        showErrorMessage(message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    showErrorMessage(e.getMessage());
                }
            }
        });
    }

    /**
     * context, the dialog, preferences and the fragments must exist before the three loads start,
     * since their callbacks and showContent read them.
     */
    private void initView() {
        titleText.setText("我的任务");
        rightButton.setText("我要创建");
        context = this;
        progressDialog = util.createLoadingDialog(this);
        // The user cannot dismiss the dialog while the three loads are pending.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        preferences = getSharedPreferences(SharedPrefNames.userInfoPrefsName, MODE_PRIVATE);
        // This activity is both tab listener and page listener; only onEndTabSelected changes what
        // is shown.
        tabStrip.setOnTabStripSelectedIndexListener(this);
        tabStrip.setOnPageChangeListener(this);
        failedFragment = new MyTaskUndoFragment();
        ingFragment = new MyTaskIngFragment();
        unusualFragment = new MyTaskThrowFragment();
        loadIngTasks();
        loadFailedTasks();
        loadUnusualTasks();
    }

    /**
     * Replaces content_frame with the fragment for the tab index; any index other than 0, 1 or 2
     * does nothing.
     */
    private void switchFragment(int index) {
        switch (index) {
            case 0:
                FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
                fragmentManager.replace(R.id.content_frame, ingFragment);
                fragmentManager.commitAllowingStateLoss();
                break;
            case 1:
                FragmentTransaction fragmentManager2 = getSupportFragmentManager().beginTransaction();
                fragmentManager2.replace(R.id.content_frame, unusualFragment);
                fragmentManager2.commitAllowingStateLoss();
                break;
            case 2:
                FragmentTransaction fragmentManager1 = getSupportFragmentManager().beginTransaction();
                fragmentManager1.replace(R.id.content_frame, failedFragment);
                fragmentManager1.commitAllowingStateLoss();
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onStartTabSelected(String title, int index) {
        Log.d(title, index + "--onStartTabSelected");
    }

    @Override
    public void onEndTabSelected(String title, int index) {
        Log.d(title, index + "--onEndTabSelected");
        // The fragment changes only once the tab selection ends.
        switchFragment(index);
    }

    /**
     * Checks location permission on every returned result, then sends empty message 5001 to the
     * fragment that matches the request code. resultCode is not checked, and other codes are
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LocationPermissionChecker.getInstance().checkLocationPermission(getApplicationContext());
        if (requestCode == 6001) {
            failedFragment.getHandler().sendEmptyMessage(5001);
        } else if (requestCode == 6002) {
            ingFragment.getHandler().sendEmptyMessage(5001);
        } else if (requestCode == 6003) {
            unusualFragment.getHandler().sendEmptyMessage(5001);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_task);
        x.view().inject(MyTaskActivity.this);
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The location permission check runs each time the screen comes to the foreground.
        LocationPermissionChecker.getInstance().checkLocationPermission(getApplicationContext());


    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Gives outside code the handler that updates tab counts through messages 7001, 7002 and 7003.
     */
    public Handler getMessageHandler() {
        return this.messageHandler;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    /**
     * Only logs; page changes do not switch fragments.
     */
    @Override
    public void onPageSelected(int i) {
        Log.d("onPageSelected", i + "--onPageSelected");
    }
}
