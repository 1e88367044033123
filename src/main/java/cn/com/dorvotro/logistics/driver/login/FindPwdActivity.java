/*
 * Resets either the login or the payment password, using a phone number and an SMS verification
 * code. initData reads the "forget" extra, which picks the title and the endpoint; in payment mode
 * it also fills the phone field from the user-info preferences and locks it. Tapping the code
 * button checks the phone number, and sendSmsCode then requests a code. On success startCountdown
 * schedules a CountdownTask every second, and CountdownTick updates smsCodeButton. Saving checks
 * all four fields in order, transforms both passwords with StringTransformer and sends them
 * through resetPassword, which closes the screen on success. onDestroy cancels any running
 * countdown timer.
 */
package cn.com.dorvotro.logistics.driver.login;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.CustomToast;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.LogUtil;
import cn.com.dorvotro.logistics.utils.StringTransformer;
import cn.com.dorvotro.logistics.utils.util;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 找回密码界面
 */
public class FindPwdActivity extends BaseActivity {

    /**
     * Shared loading dialog for both the SMS and the reset request; it is created in initData and
     * dismissed first in each result callback.
     */
    private MaterialDialog progressDialog;

    /**
     * Assigned only in payment mode, where it supplies the stored phone number.
     */
    private SharedPreferences prefs;

    @ViewInject(R.id.tvTitle)
    TextView titleView;
    @ViewInject(R.id.etPhoneNumber)
    EditText phoneEdit;
    @ViewInject(R.id.etSmsCode)
    EditText smsCodeEdit;
    /**
     * Package-private because CountdownTick sets its text and clickability on each tick.
     */
    @ViewInject(R.id.tvGetSmsCode)
    TextView smsCodeButton;
    @ViewInject(R.id.etNewPwd)
    EditText newPwdEdit;
    @ViewInject(R.id.etConfirmPwd)
    EditText confirmPwdEdit;
    @ViewInject(R.id.ivEye)
    ImageView pwdEyeView;
    @ViewInject(R.id.ivConEye)
    ImageView confirmEyeView;

    /**
     * Track whether each password field currently shows plain text; onClick flips them together
     * with the eye icon and transformation method.
     */
    private boolean pwdVisible = false;
    private boolean confirmPwdVisible = false;

    // 忘记密码类型: login-登录密码, payment-支付密码
    private String forgetType = "";

    /**
     * Holds the latest countdown timer so onDestroy can cancel it; each call to startCountdown
     * replaces it.
     */
    private Timer countdownTimer;

    /**
     * Runs after view injection because it writes to titleView and phoneEdit.
     */
    private void initData(){
        // getStringExtra returns null when the extra is absent; neither branch then matches, and
        // the layout's own title stays.
        forgetType = getIntent().getStringExtra("forget");
        if("login".equals(forgetType)){
            titleView.setText(R.string.title_find_pwd);
        }else if("payment".equals(forgetType)){
            titleView.setText(R.string.title_find_pmwd);
            prefs = getSharedPreferences(SharedPrefNames.userInfoPrefsName, MODE_PRIVATE);
            phoneEdit.setText(prefs.getString("phone", ""));
            // Disabling the field forces the payment reset to use the phone number stored in
            // preferences.
            phoneEdit.setEnabled(false);
        }
        progressDialog = util.createLoadingDialog(this);
    }

    /**
     * Fields are checked top to bottom, and the first failure shows a toast, focuses that field
     * and stops. For example, a valid phone with code "12345" stops at the code check because its
     * length is 5, not 6.
     */
    private void submitResetForm(){
        String phonenumber = phoneEdit.getText().toString().trim();
        String smscode = smsCodeEdit.getText().toString().trim();
        String newPwd = newPwdEdit.getText().toString().trim();
        String confirmPwd = confirmPwdEdit.getText().toString().trim();

        if (TextUtils.isEmpty(phonenumber)) {
            new CustomToast(this).showMessage(getResources().getString(R.string.hint_input_phone_number));
            phoneEdit.requestFocus();
            return;
        }else if(!CommonTools.isMobileNumber(phonenumber)){
            new CustomToast(this).showMessage("请输入正确的手机号码");
            phoneEdit.requestFocus();
            return;
        }

        if(TextUtils.isEmpty(smscode)){
            new CustomToast(this).showMessage(getResources().getString(R.string.hint_input_smscode));
            smsCodeEdit.requestFocus();
            return;
        }else if(6 != smscode.length()){
            new CustomToast(this).showMessage("请输入正确的验证码");
            smsCodeEdit.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(newPwd)) {
            new CustomToast(this).showMessage(getResources().getString(R.string.hint_input_password));
            newPwdEdit.requestFocus();
            return;
        }else if (6 > newPwd.length()) {
            new CustomToast(this).showMessage("密码长度不小于6位");
            newPwdEdit.requestFocus();
            return;
        }

        if(TextUtils.isEmpty(confirmPwd)){
            new CustomToast(this).showMessage(getResources().getString(R.string.hint_input_confirm_pwd));
            confirmPwdEdit.requestFocus();
            return;
        }else if(!newPwd.equals(confirmPwd)){
            new CustomToast(this).showMessage("两次密码输入不一致");
            confirmPwdEdit.requestFocus();
            return;
        }

        // 密码转换后提交
        String newPwdNew = StringTransformer.transform(newPwd).toString();
        String confirmNewNew = StringTransformer.transform(confirmPwd).toString();

        // Both transformed passwords are sent, so the confirmation goes to the server as well.
        resetPassword(phonenumber, smscode, newPwdNew, confirmNewNew);
    }

    /**
     * Phone, code and CLIENT travel as query parameters and the two passwords as body parameters,
     * on the endpoint chosen by forgetType.
     */
    private void resetPassword(String phonenumber, String smscode, String newPwd, String confirmPwd){

        String smsUrl = "";
        if("login".equals(forgetType)){
            smsUrl = getString(R.string.server_url) + "api/wlpt/user/forgetPassWord?";
        }else if("payment".equals(forgetType)){
            smsUrl = getString(R.string.server_url) + "api/wlpt/user/forgetPaymentPassWord?";
        }
        RequestParams params = new RequestParams(smsUrl);

        params.addQueryStringParameter("PHONE", phonenumber);
        params.addQueryStringParameter("VALIDCODE", smscode);
        params.addBodyParameter("NEWPASSWORD", newPwd);
        params.addBodyParameter("CONFIRMNEWPASSWORD", confirmPwd);
        params.addQueryStringParameter("CLIENT", "2");

        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(this);
        util.requestWithDialog(this, httpRequestHelper, progressDialog, "正在重置..."); // 带进度对话框的网络请求
        httpRequestHelper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String data) {

                // Dismissed before parsing, so the dialog closes on any response, parseable or
                // not.
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // This response is read from "status", while the SMS response is read from
                    // "state". A missing "status", "code" or "message" throws JSONException, which
                    // is printed and reported with a toast; the dialog has already been dismissed by then.
                    String state = jsonObject.getString("status");
                    String code = jsonObject.getString("code");
                    String message = jsonObject.getString("message");

                    // States "0" and "-1" show the server's message. State "1" toasts success and
                    // finishes only when code is also "1"; any other combination shows nothing.
                    if("0".equals(state)){
                        new CustomToast(FindPwdActivity.this).showMessage(message);
                    }else if("1".equals(state)){
                        if("1".equals(code)){
                            new CustomToast(FindPwdActivity.this).showMessage("重置密码成功");
                            finish();
                        }
                    }else if("-1".equals(state)) {
                        new CustomToast(FindPwdActivity.this).showMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    new CustomToast(FindPwdActivity.this).showMessage("重置密码失败");
                }
            }
        });
    }

    /**
     * The button is made unclickable at once so repeated taps cannot send several requests. The
     * error callback, both failure states and a parse error each make it clickable again; on
     * success it stays unclickable, because the countdown takes it over.
     */
    private void sendSmsCode(String phonenumber){

        String smsUrl = getString(R.string.server_url) + "api/wlpt/sms/sendFindPwdVerCode?";
        smsCodeButton.setClickable(false);

        RequestParams params = new RequestParams(smsUrl);

        params.addQueryStringParameter("PHONE", phonenumber);
        params.addQueryStringParameter("CLIENT", "2");

        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(this);
        util.requestWithDialog(this, httpRequestHelper, progressDialog, "正在发送..."); // 带进度对话框的网络请求
        httpRequestHelper.setErrorCallback(new HttpRequestHelper.ErrorCallback() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                smsCodeButton.setClickable(true);
                // The dialog is dismissed and the failure alert shown only when
                // util.isActivityOnTop reports true; the button is re-enabled either way.
                if (util.isActivityOnTop(FindPwdActivity.this)) {
                    progressDialog.dismiss();
                    util.createAlertDialog(FindPwdActivity.this, getString(R.string.request_failed)).show();
                }
            }
        });
        httpRequestHelper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String data) {

                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    LogUtil.log(jsonObject.toString());
                    // If any of the three keys is missing, the exception skips every branch; the
                    // catch re-enables the button and reports the failure.
                    String state = jsonObject.getString("state");
                    String code = jsonObject.getString("code");
                    String message = jsonObject.getString("message");

                    // Only a success starts the countdown, which disables the button. Both failure
                    // states make it clickable again so the user can retry.
                    if("1".equals(state)){
                        // 业务成功
                        startCountdown();
                    }else if("0".equals(state)){
                        smsCodeButton.setClickable(true);
                        new CustomToast(FindPwdActivity.this).showMessage("验证码发送失败");
                    }else if("-1".equals(state)) {
                        smsCodeButton.setClickable(true);
                        new CustomToast(FindPwdActivity.this).showMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    smsCodeButton.setClickable(true);
                    new CustomToast(FindPwdActivity.this).showMessage("验证码发送失败");
                }
            }
        });
    }


    /**
     * The first tick runs with no delay and then once every 1000 ms. With remainingSeconds at 60,
     * the tick at 0 s shows "59秒" and the 60th tick, about 59 s later, reaches 0 and switches the
     * button to "点击重发".
     */
    private void startCountdown(){
        smsCodeButton.setClickable(false);
        Timer timer = new Timer();
        countdownTimer = timer;
        // The same Timer is passed to the task so CountdownTick can cancel it when the count hits
        // zero.
        timer.schedule(new CountdownTask(this, timer), 0, 1000);
    }


    /**
     * 页面控件点击事件
     * @param v
     */
    @Event(value = {R.id.btnLeft, R.id.btnSave, R.id.llPwdEye, R.id.llConPwdEye, R.id.tvGetSmsCode}, type = View.OnClickListener.class)
    private void onClick(View v){
        // xUtils routes clicks on the five ids listed in @Event to this method.
        switch (v.getId()){
            case R.id.btnLeft:
                finish();
                break;
            case R.id.btnSave:
                submitResetForm();
                break;
            case R.id.llPwdEye:
                // Hidden shows the closed-eye icon with PasswordTransformationMethod; visible
                // swaps in the other icon and HideReturnsTransformationMethod.
                if(pwdVisible){
                    pwdEyeView.setImageResource(R.drawable.icon_eye_l);
                    newPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pwdVisible = false;
                }else{
                    pwdEyeView.setImageResource(R.drawable.icon_eye_b);
                    newPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pwdVisible = true;
                }
                break;
            case R.id.llConPwdEye:
                if(confirmPwdVisible){
                    confirmEyeView.setImageResource(R.drawable.icon_eye_l);
                    confirmPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    confirmPwdVisible = false;
                }else{
                    confirmEyeView.setImageResource(R.drawable.icon_eye_b);
                    confirmPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    confirmPwdVisible = true;
                }
                break;
            // An empty number shows a modal alert, while an invalid one shows only a toast; a
            // request is sent only for a number that passes CommonTools.isMobileNumber.
            case R.id.tvGetSmsCode:
                String phonenumber = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phonenumber)) {
                    util.createAlertDialog(this, getResources().getString(R.string.hint_input_phone_number)).show();
                    return;
                }else if(CommonTools.isMobileNumber(phonenumber)){
                    sendSmsCode(phonenumber);
                }else{
                    new CustomToast(this).showMessage("请输入正确的手机号码");
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd);
        // Injection must happen before initData, which reads the injected views.
        x.view().inject(this);
        initData();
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
        // Cancelling stops further ticks from being posted to this activity's views after it is
        // destroyed; the field is null if no code was ever sent successfully.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onDestroy();
    }
}
