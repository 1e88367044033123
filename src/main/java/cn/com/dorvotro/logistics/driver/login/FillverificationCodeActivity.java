/*
 * Verification screen that gets a phone and password from the launching intent and sends an SMS
 * code as soon as it opens. Once the code is sent, a 60-tick countdown runs on the button. Login
 * has two steps: a request to the server_url login endpoint checks status, code and role and
 * parses the user data. A second request to fss_server_url then fetches a token, and on code 200
 * both are returned to the caller. The countdown timer is kept in a field so onDestroy can cancel
 * it.
 */
package cn.com.dorvotro.logistics.driver.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.adapter.StringTypeAdapterFactory;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.LoginEntity;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.CustomToast;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.util;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 填写验证码Activity
 */
public class FillverificationCodeActivity extends BaseActivity {
    /**
     * These are not private because CountdownTickTask reads and writes sendCodeButton directly.
     */
    @ViewInject(R.id.tvHint)
    TextView hintView;
    @ViewInject(R.id.btnGetSmsCode)
    Button sendCodeButton;

    private String phone;// 手机号码
    private String password;// 密码
    private Context context;
    private String deviceId;
    private MaterialDialog progressDialog;
    /**
     * Filled by login before loginWithToken runs, then sent back in the result intent.
     */
    private LoginEntity loginEntity;

    /**
     * 初始化数据
     */
    private void initData() {
        context = this;
        progressDialog = util.createLoadingDialog(this);

        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        password = intent.getStringExtra("password");

        if(TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)){
            util.createAlertDialog(this, "手机号码或密码不能为空").show();
            finish();
        }
    }

    /**
     * Second login step; its response uses "code" and "msg", unlike the "status", "code" and
     * "message" of the first step.
     */
    private void loginWithToken(final String phone, final String password){
        String url = getString(R.string.fss_server_url) + "login";
        RequestParams rp = new RequestParams(url);
        rp.addBodyParameter("username", phone);
        rp.addBodyParameter("password", password);
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(this);
        util.requestWithDialog(this, httpRequestHelper, progressDialog, "登录中...");
        httpRequestHelper.request(rp, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {

                progressDialog.dismiss();

                try {
                    JSONObject json = new JSONObject(result);
                    int code = Integer.valueOf(json.getString("code"));
                    String message = json.getString("msg");

                    // 200 means success; the token defaults to "" when the key is absent.
                    if (code == 200) {
                        String token = CommonTools.getJsonString(json, "token", "");
                        Intent intent = new Intent();
                        intent.putExtra("token", token);
                        intent.putExtra("data", loginEntity);
                        // Hands the token and loginEntity to whichever activity started this one
                        // for a result, then closes the screen.
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        new CustomToast(FillverificationCodeActivity.this).showMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    new CustomToast(FillverificationCodeActivity.this).showMessage(e.getMessage());
                }
            }
        });
    }

    /**
     * btnLogin starts the two-step login; tvForgetPwd sends a new code to the same phone.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.btnLogin, R.id.tvForgetPwd, R.id.tvError})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                login(phone, password);
                break;
            case R.id.tvForgetPwd:
                sendVerificationCode(phone);
                break;
        }
    }

    /**
     * 登录
     */
    private void login(final String phone, final String password) {
        // First login step; only when it succeeds does the token request follow.
        String url = getString(R.string.server_url) + "api/wlpt/user/login?";
        RequestParams rp = new RequestParams(url);
        rp.addBodyParameter("USERNAME", phone);
        rp.addBodyParameter("PASSWORD", password);
        rp.addBodyParameter("CLIENT", getString(R.string.SCANTYPE));
        rp.addBodyParameter("SCANTYPE", getString(R.string.SCANTYPE));
        rp.addBodyParameter("ISSPECIAL", "1");
        rp.addBodyParameter("DEVICEID", deviceId);
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(this);
        util.requestWithDialog(this, httpRequestHelper, progressDialog, "登录中...");
        httpRequestHelper.request(rp, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    String status = json.getString("status");
                    String code = json.getString("code");
                    String message = json.getString("message");
                    // Success needs both status "1" and code "1"; in every other case the server's
                    // message is shown as a toast.
                    if ("1".equals(status)) {
                        if ("1".equals(code)) {
                            JSONObject data = json.getJSONObject("data");
                            String Role_ID = CommonTools.getJsonString(data, "Role_ID", "");
                            // Only accounts whose Role_ID matches this fixed value may continue;
                            // any other account gets a refusal toast.
                            if ("c15936986fe34dc18d64ff4aef92e201".equals(Role_ID)) {// 车主用户角色Id固定
                                // The data object is parsed into LoginEntity with the project's
                                // StringTypeAdapterFactory registered on the Gson instance.
                                Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringTypeAdapterFactory<>()).create();
                                loginEntity = gson.fromJson(data.toString(), LoginEntity.class);
                                // The dialog is dismissed here because loginWithToken passes the
                                // same progressDialog to requestWithDialog again for its own
                                // request.
                                progressDialog.dismiss();
                                loginWithToken(phone, password);

                            } else {
                                progressDialog.dismiss();
                                new CustomToast(context).showMessage("本应用仅供车主用户登录!");
                            }
                        } else {
                            progressDialog.dismiss();
                            new CustomToast(context).showMessage(message);
                        }
                    } else {
                        progressDialog.dismiss();
                        new CustomToast(context).showMessage(message);
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    new CustomToast(context).showMessage(e.getMessage());
                }
            }
        });
    }

    /**
     * 发送验证码
     */
    private void sendVerificationCode(final String phone) {
        // The button is disabled while the request is in flight and re-enabled on the result; on
        // success startCountdown disables it again until the countdown ends.
        sendCodeButton.setClickable(false);
        String url = getString(R.string.server_url) + "api/wlpt/sms/sendRegVerCode?";
        RequestParams rp = new RequestParams(url);
        rp.addQueryStringParameter("PHONE", phone);
        rp.addQueryStringParameter("CLIENT", getString(R.string.SCANTYPE));
        rp.addQueryStringParameter("SCANTYPE", getString(R.string.SCANTYPE));
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(this);
        util.requestWithDialog(this, httpRequestHelper, progressDialog, "正在发送短信验证码...");
        httpRequestHelper.request(rp, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {

                progressDialog.dismiss();
                sendCodeButton.setClickable(true);

                try {
                    JSONObject json = new JSONObject(result);
                    // This endpoint reports success in "state", not in "status" as the login
                    // endpoint does.
                    String state = json.getString("state");
                    json.getString("code");
                    String message = json.getString("message");
                    if ("1".equals(state)) {
                        startCountdown();

                        // Shows the phone through util.maskMiddleDigits in the hint.
                        String hint = "已向" + util.maskMiddleDigits(phone) + "发送短信验证码";
                        hintView.setText(hint);

                    } else {
                        new CustomToast(context).showMessage("验证码发送失败--" + message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    new CustomToast(context).showMessage("验证码发送失败");
                }
            }
        });
    }

    /**
     * Holds the latest Timer so onDestroy can stop it; each call to startCountdown replaces it.
     */
    private Timer countdownTimer;

    /**
     * 启动倒计时
     */
    private void startCountdown() {
        sendCodeButton.setClickable(false);
        Timer timer = new Timer();
        countdownTimer = timer;
        CountdownTimerTask countdownTimerTask = new CountdownTimerTask(this, timer);
        // No delay and a 1000 ms period: ticks fire at 0, 1, …, 59 seconds, so the button comes
        // back after about 59 seconds.
        timer.schedule(countdownTimerTask, 0, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fill_ver_code);
        x.view().inject(this);
        initData();
        // The code is sent automatically when the screen opens, using the phone from the intent.
        sendVerificationCode(phone);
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
        // Stops the timer thread so no more ticks reach the button after destruction; the field is
        // null if no countdown was ever started.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onDestroy();
    }
}
