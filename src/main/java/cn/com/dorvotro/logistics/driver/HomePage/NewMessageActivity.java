/*
 * Shows a pop-up for a newly arrived waybill whose number arrives in the EXTRA_WAYBILL_NO intent
 * extra. On creation it loads the order details into its text views behind a loading dialog and
 * starts a one-second CountdownTask that finishes the screen after about 30 seconds. The button
 * reports the waybill as read and finishes the screen once that request's callback runs, whatever
 * the server answered. onDestroy cancels the timer so no more ticks are scheduled after the screen
 * is gone.
 */
package cn.com.dorvotro.logistics.driver.HomePage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.CustomToast;
import cn.com.dorvotro.logistics.utils.util;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class NewMessageActivity extends BaseActivity {

    /**
     * Intent extra key read in initData. When the extra is missing, waybillNo stays null.
     */
    public static String EXTRA_WAYBILL_NO = "PARAM_WAYBILLNO";

    @ViewInject(R.id.tvWaybillNumber)
    TextView waybillText;

    @ViewInject(R.id.tvCustomerName)
    TextView customerText;

    /**
     * Package-private so CountdownTask can write the remaining seconds into it from the UI thread.
     */
    @ViewInject(R.id.tvSeconds)
    TextView secondsText;

    @ViewInject(R.id.tvStratCar)
    TextView startCarText;

    @ViewInject(R.id.tvFrom)
    TextView fromText;

    @ViewInject(R.id.tvTo)
    TextView toText;

    private MaterialDialog loadingDialog;

    private SharedPreferences prefs;

    private String waybillNo;

    List<String> goodsCodeLinkPIDs = new ArrayList<>();

    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_new_message);

        x.view().inject(this);

        // initData runs before the countdown starts, so the details request is already issued when
        // the first tick shows 30s.
        initData();

        startCountdown();
    }

    /**
     * Kept so onDestroy can cancel it. The same instance is handed to CountdownTask, which cancels
     * it when the count reaches zero.
     */
    private Timer countdownTimer;

    private void startCountdown() {
        // java.util.Timer runs its tasks on a background thread of its own, which is why
        // CountdownTask posts its view updates back to the UI thread.
        Timer timer = new Timer();
        countdownTimer = timer;
        //每隔1秒执行一次Task
        timer.schedule(new CountdownTask(NewMessageActivity.this, timer), 0, 1000);
    }

    private void initData() {
        prefs = context.getSharedPreferences(SharedPrefNames.userInfoPrefsName, Activity.MODE_PRIVATE);

        loadingDialog = util.createLoadingDialog(this);

        Intent intent = getIntent();
        waybillNo = intent.getStringExtra(EXTRA_WAYBILL_NO);

        loadOrderDetails();
    }

    /**
     * Fetches orderDetails for waybillNo with the stored phone and password. On state "1", the
     * delivery entry flagged IS_FIRST fills the origin and the entry flagged IS_LAST fills the
     * destination, each passing CITY as the fallback for ADDR_ALIAS. Any other state shows the
     * server message as a toast, and a JSON error shows a parse-failure toast.
     */
    private void loadOrderDetails(){
        String url = getResources().getString(R.string.server_url) + "api/wlpt/cdsorder/orderDetails?";
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("USERNAME", prefs.getString("phone", null));
        params.addBodyParameter("PASSWORD", prefs.getString("password", null));
        params.addQueryStringParameter("ORDER_NO", waybillNo);
        HttpRequestHelper requestHelper = new HttpRequestHelper(this);
        util.requestWithDialog(this, requestHelper, loadingDialog, "正在获取数据...");
        requestHelper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String res) {
                // Dismissing first closes the dialog on every reply, including replies that then
                // fail to parse.
                loadingDialog.dismiss();
                try {
                    JSONObject jsonObj = new JSONObject(res);
                    String state = jsonObj.getString("state");
                    String message = jsonObj.getString("message");
                    if("1".equals(state)){
                        JSONObject data = jsonObj.getJSONObject("data");
                        JSONArray deliverList = data.getJSONArray("deliverList");
                        JSONArray orderList = data.getJSONArray("orderList");
                        for(int i=0; i<deliverList.length(); i++){
                            JSONObject addr = deliverList.getJSONObject(i);
                            // Example: with IS_FIRST "1" on entry 0 and IS_LAST "1" on entry 2,
                            // entry 0 sets fromText, entry 2 sets toText, and entries with neither
                            // flag are skipped. An entry with both flags sets only the origin
                            // because of the else-if.
                            if(Integer.valueOf(addr.getString("IS_FIRST")) == 1){
                                fromText.setText(CommonTools.getJsonString(addr, "ADDR_ALIAS", addr.getString("CITY")));
                            }
                            else if(Integer.valueOf(addr.getString("IS_LAST")) == 1){
                                toText.setText(CommonTools.getJsonString(addr, "ADDR_ALIAS", addr.getString("CITY")));
                            }
                        }
                        waybillText.setText(waybillNo);
                        // The fallback arguments for a missing departure time and customer name
                        // are 未填写 and -.
                        startCarText.setText(CommonTools.getJsonString(data, "PLAN_DEPART_TIME", "未填写"));
                        customerText.setText(CommonTools.getJsonString(data, "CUSTOMER_NAME", "-"));
                    }else{
                        new CustomToast(NewMessageActivity.this).showMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    new CustomToast(NewMessageActivity.this).showMessage("数据解析失败");
                }
            }
        });
    }

    /**
     * Sends the phone, password and WAYBILL_NUMBER as body parameters to readWaybill. The outcome
     * is only logged under the waybill number as tag, and the screen finishes after the try block
     * whether the state was "1", something else or unparseable.
     */
    private void markWaybillRead(){
        final String url = getString(R.string.server_url) + "api/wlpt/waybill/readWaybill?";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("USERNAME", prefs.getString("phone", null));
        params.addBodyParameter("PASSWORD", prefs.getString("password", null));
        params.addBodyParameter("WAYBILL_NUMBER", waybillNo);
        HttpRequestHelper requestHelper = new HttpRequestHelper(this);
        requestHelper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String res) {
                try {
                    JSONObject jsonObj = new JSONObject(res);
                    String state = jsonObj.getString("state");
                    String code = jsonObj.getString("code");
                    String message = jsonObj.getString("message");
                    if("1".equals(state)){
                        Log.d(waybillNo, "运单已读");
                    }else{
                        Log.d(waybillNo, "运单已读失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                NewMessageActivity.this.finish();
            }
        });
    }

    /**
     * xUtils binds this to btnKnow. Each press sends its own read request for as long as the
     * screen stays open.
     */
    @Event(type = View.OnClickListener.class, value = R.id.btnKnow)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnKnow:
                markWaybillRead();
                break;
            default:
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
    }

    @Override
    protected void onDestroy() {
        // The null check covers destruction before startCountdown ran. Cancelling stops further
        // ticks from being scheduled.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onDestroy();
    }
}
