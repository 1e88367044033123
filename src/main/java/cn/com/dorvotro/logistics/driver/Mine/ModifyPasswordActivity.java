/*
 * Lets a logged-in driver change their password. The phone number comes from the saved user info,
 * an SMS code is requested from the server, and the form is checked locally before the update is
 * posted. Clicks pass through a shared two-second throttle in onClick, which routes them to
 * submitModify, sendSmsCode or the eye toggles. A successful SMS request starts a Timer whose
 * SmsCountdownTask posts a CountdownTick to the UI thread each second, keeping the code button
 * disabled until the count ends; onDestroy cancels that timer. A successful update wipes the saved
 * user info and returns the user to the login screen.
 */
package cn.com.dorvotro.logistics.driver.Mine;

import android.content.Context;
import android.content.Intent;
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
import cn.com.dorvotro.logistics.driver.login.LoginActivity;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.CustomToast;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.StringTransformer;
import cn.com.dorvotro.logistics.utils.util;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ModifyPasswordActivity extends BaseActivity {
    private Context context = this;
    private SharedPreferences preferences;
    /**
     * Loading dialog created in initView and passed to util.requestWithDialog; each request
     * callback dismisses it on both the parsed path and the JSONException path.
     */
    private MaterialDialog progressDialog;
    /**
     * Each flag records whether its password field currently shows plain text; the matching eye
     * click flips it along with the field's transformation and icon.
     */
    private boolean newPwdVisible = false, originalPwdVisible = false, confirmPwdVisible = false;
    /**
     * Time in milliseconds of the last click that onClick accepted; starting at 0 lets the first
     * click through.
     */
    private long lastClickTime = 0;

    @ViewInject(R.id.tvTitle)
    TextView titleView;
    @ViewInject(R.id.etPhoneNumber)
    EditText etPhoneNumber;
    @ViewInject(R.id.etSmsCode)
    EditText etSmsCode;
    @ViewInject(R.id.tvGetSmsCode)
    TextView tvGetSmsCode;
    @ViewInject(R.id.etOriginalPwd)
    EditText etOriginalPwd;
    @ViewInject(R.id.etNewPwd)
    EditText etNewPwd;
    @ViewInject(R.id.etConfirmPwd)
    EditText etConfirmPwd;
    @ViewInject(R.id.ivOriginalEye)
    ImageView ivOriginalEye;
    @ViewInject(R.id.ivConEye)
    ImageView ivConEye;
    @ViewInject(R.id.ivEye)
    ImageView ivEye;


    /**
     * Must run after view injection because it touches the injected views. The phone field is
     * filled from the saved "phone" entry and disabled, so the number cannot be edited here; if no
     * entry exists it stays empty and submitModify stops at its first check.
     */
    private void initView() {
        titleView.setText(R.string.title_modify_pwd);
        progressDialog = util.createLoadingDialog(this);
        preferences = getSharedPreferences(SharedPrefNames.userInfoPrefsName, Context.MODE_PRIVATE);
        etPhoneNumber.setText(preferences.getString("phone", ""));
        etPhoneNumber.setEnabled(false);
        tvGetSmsCode.setClickable(true);
    }

    /**
     * Reads and trims every field, then checks them in a fixed order. The first failed rule shows
     * a toast, focuses that field and stops, so each tap reports only one problem. The code must
     * be exactly 6 characters, and the original and new passwords at least 6 after trimming; the
     * new password must match the confirmation and differ from the original.
     */
    private void submitModify() {
        String phone = etPhoneNumber.getText().toString().trim();
        String smsCode = etSmsCode.getText().toString().trim();
        String originalPwd = etOriginalPwd.getText().toString().trim();
        String newPwd = etNewPwd.getText().toString().trim();
        String confirmPwd = etConfirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            new CustomToast(this).showMessage(getString(R.string.hint_input_phone_number));
            etPhoneNumber.requestFocus();
        } else if (!CommonTools.isMobileNumber(phone)) {
            new CustomToast(this).showMessage("请输入正确的手机号码");
            etPhoneNumber.requestFocus();
        } else if (TextUtils.isEmpty(smsCode)) {
            new CustomToast(this).showMessage("短信验证码不能为空");
            etSmsCode.requestFocus();
        } else if (6 != smsCode.length()) {
            new CustomToast(this).showMessage("请输入正确的验证码");
            etSmsCode.requestFocus();
        } else if (TextUtils.isEmpty(originalPwd)) {
            new CustomToast(this).showMessage("请输入原密码");
            etOriginalPwd.requestFocus();
        }else if (6 > originalPwd.length()) {
            new CustomToast(this).showMessage("原密码长度不小于6位");
            etOriginalPwd.requestFocus();
        } else if (TextUtils.isEmpty(newPwd)) {
            new CustomToast(this).showMessage(getString(R.string.hint_input_password));
            etNewPwd.requestFocus();
        } else if (6 > newPwd.length()) {
            new CustomToast(this).showMessage("密码长度不小于6位");
            etNewPwd.requestFocus();
        } else if (TextUtils.isEmpty(confirmPwd)) {
            new CustomToast(this).showMessage(getString(R.string.hint_input_confirm_pwd));
            etConfirmPwd.requestFocus();
        } else if (!newPwd.equals(confirmPwd)) {
            new CustomToast(this).showMessage("两次密码输入不一致");
            etConfirmPwd.requestFocus();
        }else if (originalPwd.equals(newPwd)) {
            new CustomToast(this).showMessage("新密码与原密码不能一样");
            etNewPwd.requestFocus();
        }else {
            // Reached only when every rule passes; all three passwords go through
            // StringTransformer.transform before sending, while phone and code are sent as typed.
            updatePassword(phone, smsCode, StringTransformer.transform(originalPwd).toString(),StringTransformer.transform(newPwd).toString(), StringTransformer.transform(confirmPwd).toString());
        }
    }

    /**
     * 修改密码
     *
     * @param phone
     * @param smsCode
     * @param password
     * @param newpassword
     * @param confirmPassword
     */
    private void updatePassword(String phone, String smsCode, String password,String newpassword,String confirmPassword) {
        // PHONE and CLIENT travel in the query string, while the user name, code and the three
        // transformed passwords go in the request body.
        String url = getString(R.string.server_url) + "api/wlpt/user/updatePassWord?";
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("PHONE", phone);
        params.addBodyParameter("USERNAME", phone);
        params.addBodyParameter("VALIDCODE", smsCode);
        params.addBodyParameter("PASSWORD", password);
        params.addBodyParameter("NEWPASSWORD", newpassword);
        params.addBodyParameter("CONFIRMNEWPASSWORD", confirmPassword);
        params.addQueryStringParameter("CLIENT", "2");

        HttpRequestHelper.ResultCallback callback = new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    // Dismissed first so the dialog closes for every reply, including one that
                    // then fails to parse.
                    progressDialog.dismiss();
                    JSONObject json = new JSONObject(result);
                    // getString throws JSONException if status, code or message is missing, which
                    // lands in the catch branch and shows the generic data error toast.
                    String state = json.getString("status");
                    String code = json.getString("code");
                    String message = json.getString("message");
                    if ("1".equals(state)) {
                        // Success needs both status and code to equal "1"; any other combination
                        // shows the server's message and leaves the form unchanged.
                        if ("1".equals(code)) {
                            new CustomToast(ModifyPasswordActivity.this).showMessage("修改密码成功！");
                            SharedPreferences.Editor editor =
                                    getSharedPreferences(SharedPrefNames.userInfoPrefsName, Context.MODE_PRIVATE).edit();
                            // The whole user info file is cleared, not just the password, and
                            // commit writes it synchronously before the login screen starts;
                            // finish removes this screen so Back does not return to it.
                            editor.clear();
                            editor.commit();
                            Intent intent = new Intent(context, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            new CustomToast(ModifyPasswordActivity.this).showMessage(message);
                        }
                    } else {
                        new CustomToast(ModifyPasswordActivity.this).showMessage(message);
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    new CustomToast(ModifyPasswordActivity.this).showMessage("服务器返回数据异常");
                }
            }
        };

        HttpRequestHelper helper = new HttpRequestHelper(context);
        util.requestWithDialog(this, helper, progressDialog, "正在提交...");
        helper.request(params, false, callback);
    }

    /**
     * 发送短信验证码
     *
     * @param phone
     */
    private void sendSmsCode(String phone) {
        // Disabled before the request so repeated taps cannot send another code while one is in
        // flight; it becomes clickable again only after a failed or unparseable reply, and after
        // success it stays disabled through the countdown.
        tvGetSmsCode.setClickable(false);
        String url = getString(R.string.server_url) + "api/wlpt/sms/sendUpdatePwdVerCode?";
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("PHONE", phone);
        params.addQueryStringParameter("CLIENT", "2");

        HttpRequestHelper.ResultCallback callback = new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    progressDialog.dismiss();
                    JSONObject json = new JSONObject(result);
                    // Only the "state" field decides the outcome here; a value of "1" starts the
                    // countdown.
                    String state = json.getString("state");
                    String code = json.getString("code");
                    String message = json.getString("message");
                    if ("1".equals(state)) {
                        startCountdown();
                    } else {
                        new CustomToast(ModifyPasswordActivity.this).showMessage(message);
                        tvGetSmsCode.setClickable(true);
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    new CustomToast(ModifyPasswordActivity.this).showMessage("服务器返回数据异常");
                    tvGetSmsCode.setClickable(true);
                }
            }
        };

        HttpRequestHelper helper = new HttpRequestHelper(context);
        util.requestWithDialog(this, helper, progressDialog, "正在发送验证码...");
        helper.request(params, true, callback);
    }

    /**
     * Kept so onDestroy can cancel the countdown; startCountdown replaces it with each new Timer.
     */
    private Timer countdownTimer;

    /**
     * 短信验证码倒计时
     */
    private void startCountdown() {
        // Keeps the button unclickable for the whole countdown; CountdownTick re-enables it when
        // the count reaches 0.
        tvGetSmsCode.setClickable(false);
        Timer timer = new Timer();
        countdownTimer = timer;
        TimerTask timerTask = new SmsCountdownTask(this, timer);
        // Delay 0 and period 1000 ms: the first tick runs at once, so the label shows 59 straight
        // away, and the 60th tick, at about 59 seconds, brings it to 0 and cancels the timer.
        timer.schedule(timerTask, 0, 1000);
    }

    @Event(type = View.OnClickListener.class, value = {
            2131230860, 2131231805, 2131230885, 2131231279, 2131231293, R.id.ivOriginalEye
    })
    private void onClick(View view) {
        // Every handled click shares one throttle: a click counts only if more than 2000 ms have
        // passed since the last accepted one. For example, clicks at 10000, 11500 and 12100 ms
        // run, are ignored, and run: 11500-10000=1500 is not over 2000, and a rejected click
        // leaves lastClickTime at 10000.
        long time = Calendar.getInstance().getTimeInMillis();
        if (time - lastClickTime > 2000) {
            lastClickTime = time;
            switch (view.getId()) {
                case R.id.btnLeft:
                    this.finish();
                    break;
                case R.id.btnSaveModify:
                    submitModify();
                    break;
                case R.id.tvGetSmsCode:
                    // Checks the phone the same way submitModify does before sending, so no
                    // request goes out for an empty or malformed number.
                    String phone = etPhoneNumber.getText().toString().trim();
                    if (TextUtils.isEmpty(phone)) {
                        new CustomToast(this).showMessage(getString(R.string.hint_input_phone_number));
                    } else if (CommonTools.isMobileNumber(phone)) {
                        sendSmsCode(phone);
                    } else {
                        new CustomToast(this).showMessage("请输入正确的手机号码");
                    }
                    break;
                // Each eye case swaps its field between masked and plain text and sets the icon to
                // match, then flips its flag so the next click reverses it.
                case R.id.ivOriginalEye:
                    if(originalPwdVisible){
                        ivOriginalEye.setImageResource(R.drawable.icon_eye_l);
                        etOriginalPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());//密文
                        originalPwdVisible = false;
                    }else{
                        ivOriginalEye.setImageResource(R.drawable.icon_eye_b);
                        etOriginalPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//文本
                        originalPwdVisible = true;
                    }
                    break;
                case R.id.llPwdEye:
                    if(newPwdVisible){
                        ivEye.setImageResource(R.drawable.icon_eye_l);
                        etNewPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());//密文
                        newPwdVisible = false;
                    }else{
                        ivEye.setImageResource(R.drawable.icon_eye_b);
                        etNewPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//文本
                        newPwdVisible = true;
                    }
                    break;
                case R.id.llConPwdEye:
                    if(confirmPwdVisible) {
                        ivConEye.setImageResource(R.drawable.icon_eye_l);
                        etConfirmPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());//密文
                        confirmPwdVisible = false;
                    }else{
                        ivConEye.setImageResource(R.drawable.icon_eye_b);
                        etConfirmPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//文本
                        confirmPwdVisible = true;
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        // Injection has to follow setContentView so the annotated views can be found, and precede
        // initView, which uses them.
        x.view().inject(this);
        initView();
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
        // Cancelling before super stops further ticks from updating the button of a destroyed
        // screen; the timer is null if no code was ever sent.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onDestroy();
    }
}
