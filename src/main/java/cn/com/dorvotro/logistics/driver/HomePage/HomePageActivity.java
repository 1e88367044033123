/*
 * Hosts the driver's main screen, a bottom bar with two tabs that swap a home fragment and a mine
 * fragment into one content frame. On creation it shows the first tab and schedules the welcome
 * and push-alias step. It then fetches the user's profile into the user-info preferences, starts
 * the location foreground service if its static flag says it is not running, and tags Bugly crash
 * reports with the stored name. About ten seconds later a handler message registers the push alias
 * and tags. onDestroy removes that message and stops the service. Back moves the app to the
 * launcher instead of closing this activity.
 */
package cn.com.dorvotro.logistics.driver.HomePage;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import cn.com.dorvotro.base.BaseFragmentActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.fragment.HomePageFragment;
import cn.com.dorvotro.logistics.fragment.MineFragment;
import cn.com.dorvotro.logistics.service.LocationForegroundService;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.JPushUtil;
import cn.com.dorvotro.logistics.utils.LogUtil;

import com.baidu.tts.client.SpeechSynthesizer;
import com.tencent.bugly.Bugly;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class HomePageActivity extends BaseFragmentActivity {

    /**
     * These views are filled by x.view().inject(this) in onCreate and are null before that call.
     */
    @ViewInject(R.id.ivIndex)
    ImageView indexIcon;
    @ViewInject(R.id.ivMine)
    ImageView mineIcon;
    @ViewInject(R.id.tvIndex)
    TextView indexLabel;
    @ViewInject(R.id.tvMine)
    TextView mineLabel;

    /**
     * Set in onCreate before selectTab, loadUserInfo and the delayed setAlias read it.
     */
    private SharedPreferences prefs;

    // 两个Fragment对象
    private HomePageFragment homeFragment;
    /**
     * Both fragments are created once per activity and reused, so each tab switch puts one of
     * these same instances back into content_frame.
     */
    private MineFragment mineFragment;

    /**
     * xUtils event injection binds this to the two tab row views. Clicking the tab already shown
     * still re-commits its fragment.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.rlIndex, R.id.rlMine})
    private void click(View v) {
        switch (v.getId()) {
            case R.id.rlIndex:
                selectTab(0);
                break;
            case R.id.rlMine:
                selectTab(1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_page_activity);

        // Injection must precede selectTab, which touches the injected icons and labels.
        x.view().inject(this);

        homeFragment = new HomePageFragment();
        mineFragment = new MineFragment();

        prefs = getSharedPreferences(SharedPrefNames.userInfoPrefsName, Activity.MODE_PRIVATE);

        //启动默认选择第一个Tab
        selectTab(0);

        // Posts message 6002 with a delay, so setAlias runs later on the main thread, after
        // loadUserInfo has been started.
        playWelcome();

        //获取用户其他信息
        loadUserInfo();

        //开启前台服务
        Intent serviceIntent;
        // isRunning is a static flag on the service. When it is set, no start is issued and only a
        // log line is written.
        if(!LocationForegroundService.isRunning){

            serviceIntent = new Intent(this, LocationForegroundService.class);
            // From Android O on, a foreground service must be started with startForegroundService,
            // which obliges the service to call startForeground shortly afterwards.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }
        }else{
            LogUtil.log("前台服务正在运行中...");
        }

        //bugly
        Bugly.setUserId(this, prefs.getString("name", "-"));
    }

    /**
     * Sends the stored phone as the USERNAME query parameter and the stored password as a body
     * parameter to getSimpleUserInfo. When state is "1", every userInfo field is copied into the
     * preferences under a local key name, with null passed as the fallback for each one. The first
     * car in carList is copied the same way. Any other state leaves the preferences untouched. A
     * JSON error is printed, and because commit was not reached, none of the edits are saved.
     */
    private void loadUserInfo() {
        final String url = getString(R.string.server_url) + "api/wlpt/cduser/getSimpleUserInfo?";
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("USERNAME", prefs.getString("phone", ""));
        params.addBodyParameter("PASSWORD", prefs.getString("password", ""));
        HttpRequestHelper requestHelper = new HttpRequestHelper(this);
        requestHelper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String res) {
                try {
                    JSONObject jsonObj = new JSONObject(res);
                    // getString throws when a key is absent, so a reply missing state, code or
                    // message goes to the catch block before state is checked.
                    String state = jsonObj.getString("state");
                    String code = jsonObj.getString("code");
                    String message = jsonObj.getString("message");
                    if ("1".equals(state)) {
                        JSONObject data = jsonObj.getJSONObject("data");
                        JSONObject userInfo = data.getJSONObject("userInfo");
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("high_praise_rate", CommonTools.getJsonString(userInfo, "HIGHPRAISERATE", null));
                        editor.putString("evaluation_number", CommonTools.getJsonString(userInfo, "EVALUATIONCOUNT", null));
                        editor.putString("balance", CommonTools.getJsonString(userInfo, "BALANCE",null));
                        editor.putString("name", CommonTools.getJsonString(userInfo, "NAME", null));
                        editor.putString("user_id", CommonTools.getJsonString(userInfo, "USER_ID",null));
                        editor.putString("online_time", CommonTools.getJsonString(userInfo, "ONLINETIMECOUNT", null));
                        editor.putString("point_level", CommonTools.getJsonString(userInfo, "LEVEL", null));
                        editor.putString("transaction_count", CommonTools.getJsonString(userInfo, "TRANSACTIONCOUNT", null));
                        editor.putString("status", CommonTools.getJsonString(userInfo, "STATUS", null));
                        editor.putString("web_balance", CommonTools.getJsonString(userInfo, "WEBBALANCE", null));
                        editor.putString("service_attitiude_point", CommonTools.getJsonString(userInfo, "SERVICEATTITUDEPOINT", null));
                        editor.putString("credit", CommonTools.getJsonString(userInfo, "CREDIT", null));
                        editor.putString("transaction_money", CommonTools.getJsonString(userInfo, "TRANSACTIONMONEY", null));
                        editor.putString("head_photo_url", CommonTools.getJsonString(userInfo, "HEADPHOTOURL", null));
                        editor.putString("guarantee_money", CommonTools.getJsonString(userInfo, "GUARANTEEMONEY",null));
                        editor.putString("turnover", CommonTools.getJsonString(userInfo, "TRANSACTIONCOUNTTODATE", null));
                        editor.putString("tw_user_id", CommonTools.getJsonString(userInfo, "TWUSERID", null));
                        editor.putString("tw_contract_id", CommonTools.getJsonString(userInfo, "CONTRACTID", null));
                        editor.putString("tw_contract_status", CommonTools.getJsonString(userInfo, "CONTRACTSTATUS", null));
                        JSONArray carArr = data.getJSONArray("carList");
                        // Only the first car is stored. For an empty list the car id, number and
                        // gpsno are stored as empty strings, and dispatch and load status are
                        // stored as "0".
                        if(carArr != null && carArr.length() > 0){
                            editor.putString("car_id", CommonTools.getJsonString(carArr.getJSONObject(0), "CARID", null));
                            editor.putString("car_number", CommonTools.getJsonString(carArr.getJSONObject(0), "CARNUMBER", null));
                            editor.putString("gpsno", CommonTools.getJsonString(carArr.getJSONObject(0), "GPSNO", null));
                            editor.putString("car_status", CommonTools.getJsonString(carArr.getJSONObject(0), "DISPATCHSTATUS", null));
                            editor.putString("load_status", CommonTools.getJsonString(carArr.getJSONObject(0), "LOADSTATUS", null));
                        }else{
                            editor.putString("car_id", "");
                            editor.putString("car_number", "");
                            editor.putString("gpsno", "");
                            editor.putString("car_status", "0");
                            editor.putString("load_status", "0");
                        }
                        // commit writes synchronously and applies every queued edit at once, so
                        // other screens read either the old profile or the complete new one.
                        editor.commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 将底部tab的colors回复为初始颜色（灰色）
     */
    private void resetTabColors() {

        indexIcon.setImageResource(R.drawable.icon_home_gray);
        mineIcon.setImageResource(R.drawable.icon_mine_gray);

        indexLabel.setTextColor(getResources().getColor(R.color.text_color_gray));
        mineLabel.setTextColor(getResources().getColor(R.color.text_color_gray));
    }

    /**
     * Passes the stored role_id and uid, or empty strings when absent, to JPushUtil. Any exception
     * is printed and swallowed so the handler callback completes.
     */
    private void setAlias(){
        try{

            JPushUtil.setAliasAndTags(HomePageActivity.this, prefs.getString("role_id", ""), prefs.getString("uid", ""));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 标识选择tab之后的选中状态
     *
     * @param i tab序号
     */
    private void selectTab(int i) {
        // Index 0 shows the home fragment and 1 the mine fragment. Any other value matches no case
        // and changes nothing.
        switch (i) {
            case 0:{
                // replace removes whatever fragment currently sits in content_frame. commit is
                // asynchronous, so the fragment attaches on a later main-thread pass while the tab
                // colours change immediately.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, homeFragment);
                transaction.commit();

                selectHomeTab();
            }break;

            case 1:{
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, mineFragment);
                transaction.commit();

                selectMineTab();
            }break;
        }

    }

    /**
     * Resetting both tabs to gray first leaves exactly one tab highlighted in blue.
     */
    private void selectHomeTab() {
        resetTabColors();
        indexIcon.setImageResource(R.drawable.icon_home_select);
        indexLabel.setTextColor(getResources().getColor(R.color.blue_bg));
    }

    private void selectMineTab() {
        resetTabColors();
        mineIcon.setImageResource(R.drawable.icon_mine_select);
        mineLabel.setTextColor(getResources().getColor(R.color.blue_bg));
    }

    private void playWelcome(){
        // The welcome is spoken only when the server_url resource equals zh_server_url. In every
        // other configuration, only the delayed message below is posted.
        if(getResources().getString(R.string.zh_server_url).equals(getResources().getString(R.string.server_url))){
            SpeechSynthesizer speech_synthesizer = SpeechSynthesizer.getInstance();
            speech_synthesizer.speak("欢迎使用智卡司机");
        }

        // Message 6002 fires after 10000 ms, about ten seconds after onCreate, unless onDestroy
        // removes it first.
        handler.sendEmptyMessageDelayed(6002, 10000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and replaced by a launcher-home intent, so this activity stays
        // alive in the background. All other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending 6002 message keeps setAlias from running after destruction. The
        // stopService call is issued whether or not this activity started the service.
        handler.removeMessages(6002);
        super.onDestroy();
        Intent serviceIntent = new Intent(this, LocationForegroundService.class);
        stopService(serviceIntent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The no-argument Handler binds to the looper of the constructing thread. Activities are
     * instantiated on the main thread, so handleMessage runs there. Only what 6002 triggers any
     * work.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 6002:
                    setAlias();
                    LogUtil.log("1111hanlder, 设置别名和标签");
                    break;
                default:
                    break;
            }
        }
    };

}
