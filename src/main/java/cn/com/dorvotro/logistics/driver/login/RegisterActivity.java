/*
 * Registers a new account from a phone number, password, confirmation and SMS code, after the user
 * ticks the agreement box. Clicks on injected views go to one handler, which either requests an
 * SMS code or validates the form and posts a registration request. Both requests share one loading
 * dialog, which their callbacks dismiss before parsing the JSON reply. A successful SMS request
 * starts a Timer-driven CountdownTask that updates getSmsCodeButton until it expires, and
 * onDestroy cancels that timer.
 */
package cn.com.dorvotro.logistics.driver.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.driver.ServiceAgreementActivity;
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

public class RegisterActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Holds the activity itself; used as the Context for starting the agreement screens.
     */
    private Context context = RegisterActivity.this;

    @ViewInject(R.id.etPhoneNumber)
    EditText phoneEdit;
    @ViewInject(R.id.etPassword)
    EditText passwordEdit;
    @ViewInject(R.id.etConfirmPwd)
    EditText confirmPasswordEdit;
    @ViewInject(R.id.etSmsCode)
    EditText smsCodeEdit;

    /**
     * Package-private so CountdownTickRunnable can change its text and clickability through the
     * activity reference.
     */
    @ViewInject(R.id.tvGetSmsCode)
    TextView getSmsCodeButton;
    @ViewInject(R.id.btnRegister)
    Button registerButton;
    @ViewInject(R.id.cb_agree)
    CheckBox agreeCheckBox;

    @ViewInject(R.id.ivEye)
    ImageView passwordEyeIcon;
    @ViewInject(R.id.ivConEye)
    ImageView confirmEyeIcon;

    private MaterialDialog progressDialog;
    /**
     * Both flags start false to match the masked initial state; the eye click cases flip them.
     */
    private boolean passwordVisible = false;
    private boolean confirmPasswordVisible = false;

    /**
     * Read from the launching Intent's "RoleID" extra and sent as REGISTERTYPE; it stays null if
     * the extra is missing.
     */
    private String roleId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Injection must follow setContentView so the annotated ids resolve against the inflated
        // layout, and initViews must follow injection because it uses agreeCheckBox.
        x.view().inject(this);

        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        roleId = getIntent().getStringExtra("RoleID");

        agreeCheckBox.setOnCheckedChangeListener(this);
        // Sets the unchecked drawable up front because onCheckedChanged only fires on later
        // changes.
        agreeCheckBox.setBackgroundResource(R.drawable.regis_checkbox_blank2);
        progressDialog = util.createLoadingDialog(RegisterActivity.this);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if (checked){
            LogUtil.log("选中");
            agreeCheckBox.setBackgroundResource(R.drawable.regis_checkbox_checked);
        }else{
            LogUtil.log("未选中");
            agreeCheckBox.setBackgroundResource(R.drawable.regis_checkbox_blank2);
        }
    }

    /**
     * xUtils binds this method as the click listener for each listed id, and the switch dispatches
     * on the clicked view's id.
     */
    @Event(value = {
            R.id.tvGetSmsCode,
            R.id.btnLeft,
            R.id.btnRegister,
            R.id.tvServiceAgreement,
            R.id.tvTransAgreement,
            R.id.llPwdEye,
            R.id.llConPwdEye}, type = View.OnClickListener.class)
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.tvGetSmsCode: {
                String phoneNumber = phoneEdit.getText().toString().trim();
                // Empty input gets a dialog, a malformed number gets a toast, and only a number
                // passing CommonTools.isMobileNumber reaches sendSmsCode.
                if (TextUtils.isEmpty(phoneNumber)) {
                    util.createAlertDialog(RegisterActivity.this, getResources().getString(R.string.hint_input_phone_number)).show();
                } else if (CommonTools.isMobileNumber(phoneNumber)) {
                    sendSmsCode(phoneNumber);
                } else {
                    new CustomToast(RegisterActivity.this).showMessage("请输入正确的手机号码！");
                }
            }
            break;
            case R.id.tvServiceAgreement:
                // Both agreement links open ServiceAgreementActivity and differ only in the "Code"
                // extra ("tyRegister" here, "transContractOne" below).
                context.startActivity(new Intent(context, ServiceAgreementActivity.class).putExtra("Code", "tyRegister"));
                break;
            case R.id.tvTransAgreement:
                context.startActivity(new Intent(context, ServiceAgreementActivity.class).putExtra("Code", "transContractOne"));
                break;
            case R.id.btnRegister:
                submitRegisterIfAgreed();
                break;
            case R.id.llPwdEye:
                // The two eye cases work the same way: the password transformation masks the text,
                // the hide-returns transformation shows it in plain text, and the flag records
                // which one is active.
                if (passwordVisible) {
                    passwordEyeIcon.setImageResource(R.drawable.icon_eye_l);
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordVisible = false;
                } else {
                    passwordEyeIcon.setImageResource(R.drawable.icon_eye_b);
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordVisible = true;
                }
                break;
            case R.id.llConPwdEye:
                if (confirmPasswordVisible) {
                    confirmEyeIcon.setImageResource(R.drawable.icon_eye_l);
                    confirmPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    confirmPasswordVisible = false;
                } else {
                    confirmEyeIcon.setImageResource(R.drawable.icon_eye_b);
                    confirmPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    confirmPasswordVisible = true;
                }
                break;
        }
    }

    /**
     * The agreement check comes before validation, so an unticked box blocks registration even
     * when every field is valid.
     */
    private void submitRegisterIfAgreed() {
        if (agreeCheckBox.isChecked()) {
            // Disabled before validation so repeated taps cannot fire duplicate requests; each
            // failing check re-enables it, and so does the request callback.
            registerButton.setClickable(false);
            validateInputs();
        } else {
            new CustomToast(this).showMessage("请勾选注册协议！");
        }
    }

    /**
     * Checks run in a fixed order and only the first failure is reported, with focus moved to the
     * offending field. Values are trimmed first, so "  12345 " is a 5-character password and fails
     * the length rule.
     */
    private void validateInputs() {
        String phoneStr = phoneEdit.getText().toString().trim();
        String pwdStr = passwordEdit.getText().toString().trim();
        String confirmPwdStr = confirmPasswordEdit.getText().toString().trim();
        String smsCodeStr = smsCodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phoneStr)) {
            new CustomToast(this).showMessage(getResources().getString(R.string.hint_input_phone_number));
            phoneEdit.requestFocus();
            registerButton.setClickable(true);
        } else if (!CommonTools.isMobileNumber(phoneStr)) {
            new CustomToast(this).showMessage("请输入正确的手机号码！");
            phoneEdit.requestFocus();
            registerButton.setClickable(true);
        } else if (TextUtils.isEmpty(pwdStr)) {
            new CustomToast(this).showMessage(getResources().getString(R.string.hint_input_password));
            passwordEdit.requestFocus();
            registerButton.setClickable(true);
        } else if (6 > pwdStr.length()) {
            new CustomToast(this).showMessage("密码长度不小于6位！");
            passwordEdit.requestFocus();
            registerButton.setClickable(true);
        } else if (TextUtils.isEmpty(confirmPwdStr)) {
            new CustomToast(this).showMessage(getResources().getString(R.string.hint_input_confirm_pwd));
            confirmPasswordEdit.requestFocus();
            registerButton.setClickable(true);
        } else if (!pwdStr.equals(confirmPwdStr)) {
            new CustomToast(this).showMessage("两次密码输入不一致！");
            confirmPasswordEdit.requestFocus();
            registerButton.setClickable(true);
        } else if (TextUtils.isEmpty(smsCodeStr)) {
            new CustomToast(this).showMessage(getResources().getString(R.string.hint_input_smscode));
            smsCodeEdit.requestFocus();
            registerButton.setClickable(true);
        } else if (6 != smsCodeStr.length()) {
            new CustomToast(this).showMessage("请输入6位验证码！");
            smsCodeEdit.requestFocus();
            registerButton.setClickable(true);
        } else {
            // Equality was already checked on the raw strings; each password is transformed
            // separately before sending, while the phone and SMS code go as typed.
            registerAccount(phoneStr, StringTransformer.transform(pwdStr).toString(), StringTransformer.transform(confirmPwdStr).toString(), smsCodeStr);
        }
    }

    /**
     * The passwords go in the request body, and everything else goes in the query string.
     */
    private void registerAccount(String account, String password, String password_confirmed, String vcode) {
        String url = getString(R.string.server_url) + "api/wlpt/user/reg?";
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("PHONE", account);
        params.addBodyParameter("PASSWORD", password);
        params.addBodyParameter("CONFIRMPASSWORD", password_confirmed);
        params.addQueryStringParameter("VALIDCODE", vcode);
        params.addQueryStringParameter("REGISTERTYPE", roleId);
        params.addQueryStringParameter("CLIENT", getString(R.string.SCANTYPE));
        params.addQueryStringParameter("ISSPECIAL", "1");
        params.addQueryStringParameter("TEAM_ID", "b322ba32e8b54561b1f19bbf6ffa2e61");

        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(RegisterActivity.this);
        // Shows the shared progressDialog with the given text; the callback below dismisses it.
        util.requestWithDialog(this, httpRequestHelper, progressDialog, "正在注册...");

        httpRequestHelper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                progressDialog.dismiss();
                // Re-enabled before parsing so the user can retry whatever the reply holds.
                registerButton.setClickable(true);
                //把返回的数据解析
                try {
                    JSONObject json = new JSONObject(result);
                    // getString throws JSONException if status, code or message is missing, so a
                    // reply without any of them ends in the "注册失败" toast.
                    String status = json.getString("status");
                    String code = json.getString("code");
                    String message = json.getString("message");
                    // Status "0" and "-1" show the server's message. Only status "1" with code "1"
                    // counts as success. Status "1" with another code, or any other status, shows
                    // nothing.
                    if ("0".equals(status)) {
                        new CustomToast(RegisterActivity.this).showMessage(message);
                    } else if ("1".equals(status)) {
                        if ("1".equals(code)) {
                            new CustomToast(RegisterActivity.this).showMessage("注册成功，请登录");
                            // Pauses the calling thread for one second before closing the screen.
                            SystemClock.sleep(1000);
                            finish();
                        }
                    } else if ("-1".equals(status)) {
                        new CustomToast(RegisterActivity.this).showMessage(message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    new CustomToast(RegisterActivity.this).showMessage("注册失败");
                }
            }
        });
    }

    private void sendSmsCode(String phoneNumber) {
        // Disabled while the request is in flight; the callback re-enables it, and a successful
        // reply disables it again at once through startCountdown.
        getSmsCodeButton.setClickable(false);
        String server_url = getString(R.string.server_url);
        String smscode_url = "api/wlpt/sms/sendRegVerCode?";
        String url = server_url + smscode_url;
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("PHONE", phoneNumber);
        params.addQueryStringParameter("CLIENT", getString(R.string.SCANTYPE));
        params.addQueryStringParameter("SCANTYPE", getString(R.string.SCANTYPE));

        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(RegisterActivity.this);
        util.requestWithDialog(this, httpRequestHelper, progressDialog, "发送中...");

        httpRequestHelper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                progressDialog.dismiss();
                getSmsCodeButton.setClickable(true);
                //把返回的数据解析
                try {
                    JSONObject json = new JSONObject(result);
                    // This reply is read from "state", while the registration reply uses "status".
                    String state = json.getString("state");
                    // The value is discarded, but the call still requires the key, so a reply
                    // without "code" goes to the failure toast.
                    json.getString("code");
                    String message = json.getString("message");
                    if ("1".equals(state)) {
                        startCountdown();
                    } else {
                        new CustomToast(RegisterActivity.this).showMessage("验证码发送失败--" + message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    new CustomToast(RegisterActivity.this).showMessage("验证码发送失败");
                }
            }
        });
    }

    /**
     * Keeps the most recent countdown Timer so onDestroy can cancel it; it stays null until a code
     * has been sent successfully.
     */
    private Timer countdownTimer;

    private void startCountdown() {
        getSmsCodeButton.setClickable(false);
        Timer timer = new Timer();
        countdownTimer = timer;
        CountdownTask smscodeCountdown = new CountdownTask(this, timer);
        // The first tick runs at once (delay 0), and the task then repeats every 1000 ms until the
        // tick logic cancels the timer at zero.
        timer.schedule(smscodeCountdown, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from updating the button of a destroyed activity; the
        // null check covers screens where no code was sent.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onDestroy();
    }
}
