/*
 * Sets or changes the payment password for the logged-in user. On open it reads the
 * is_set_payment_pwd flag from user-info preferences; when no password is set yet it hides the
 * old-password row and later sends an empty original. Saving is throttled and checked locally, and
 * the values are passed through StringTransformer and posted with the saved login. On a success
 * state the flag is stored as "1", RESULT_OK is set and the screen closes. The forget link opens
 * FindPwdActivity in payment mode.
 */
package cn.com.dorvotro.logistics.driver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.driver.login.FindPwdActivity;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.utils.CustomToast;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.LogUtil;
import cn.com.dorvotro.logistics.utils.StringTransformer;
import cn.com.dorvotro.logistics.utils.util;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 修改支付密码
 */
public class ModifypaymentPawActivity extends BaseActivity {

	@ViewInject(R.id.tvTitle) TextView titleView;
	@ViewInject(R.id.etOriginalPayPwd) EditText originalPwdInput;
	@ViewInject(R.id.llOldPaymentPwd) LinearLayout oldPwdLayout;
	@ViewInject(R.id.etNewPayPwd) EditText newPwdInput;
	@ViewInject(R.id.etConfirmPayPwd) EditText confirmPwdInput;

	private SharedPreferences prefs;
	private String newPassword;
	private String confirmPassword;
	private String originalPassword;
	private MaterialDialog loadingDialog;
	private Context context = ModifypaymentPawActivity.this;
	/**
	 * Mirrors the preference flag and decides whether the original password is sent on save.
	 */
	private boolean isPaymentPwdSet = false;
	/**
	 * Time of the last accepted save tap in milliseconds; zero lets the first tap through.
	 */
	private long lastClickTime = 0;

	private void initView() {
		titleView.setText("设置支付密码");
		prefs = getSharedPreferences(SharedPrefNames.userInfoPrefsName, Context.MODE_PRIVATE);
		loadingDialog = util.createLoadingDialog(this);

		checkPaymentPwdSet();
	}

	private void checkPaymentPwdSet() {
		// Only the stored string "1" means a password exists; a missing entry defaults to "0".
		String isSetPaymentPD = prefs.getString("is_set_payment_pwd", "0");
		LogUtil.log("isSetPaymentPD = " + isSetPaymentPD);
		if ("1".equals(isSetPaymentPD)) {
			isPaymentPwdSet = true;
		} else {
			oldPwdLayout.setVisibility(View.GONE);
			isPaymentPwdSet = false;
			new CustomToast(this).showMessage("还未设置支付密码！");
		}
	}

	@SuppressWarnings("unused")
	@Event(value = {R.id.btnLeft, R.id.btnSaveModify, R.id.tvForgetPwd }, type = View.OnClickListener.class)
	private void onClick(View v) {
		// Read on every tap but used only by the save branch.
		long currTimeMill = Calendar.getInstance().getTimeInMillis();
		switch (v.getId()) {
		case R.id.btnLeft: // 返回
			finish();
			break;
			
		case R.id.btnSaveModify:
			// Taps within 2000 ms of the last accepted one are dropped. If a tap is accepted at
			// 10000, one at 11500 (gap 1500) is ignored and one at 12100 passes. The stamp is
			// taken before validation, so a tap that then fails validation also starts a new
			// two-second wait.
			if (currTimeMill - lastClickTime <= 2000) {
				return;
			}
			lastClickTime = currTimeMill;
			
			originalPassword = originalPwdInput.getText().toString();
			newPassword = newPwdInput.getText().toString();
			confirmPassword = confirmPwdInput.getText().toString();
			// The original is checked only while its row is visible, which is when a password is
			// already set.
			if (oldPwdLayout.getVisibility() == View.VISIBLE && originalPassword.length() != 6) {
				new CustomToast(this).showMessage("请输入六位数的支付密码！");
				return;
			}
			if ("".equals(newPassword) || "".equals(confirmPassword)) {
				new CustomToast(this).showMessage("请填写完整信息！");
				return;
			}
			// Both entries must be exactly six characters long; only the length is checked here.
			if (newPassword.length() != 6 || confirmPassword.length() != 6) {
				new CustomToast(this).showMessage("请输入六位数的支付密码！");
				return;
			}
			// On a mismatch both new fields are cleared so the user types them again; the original
			// is kept.
			if (!newPassword.equals(confirmPassword)) {
				new CustomToast(this).showMessage("两次输入密码不一样！");
				newPwdInput.setText("");
				confirmPwdInput.setText("");
				return;
			}
			// The original is sent transformed only when one exists; otherwise SRCPAYMENTPASSWORD
			// is an empty string. The confirmed value goes out as the new password.
			if (isPaymentPwdSet) {
				resetPaymentPassword(
						StringTransformer.transform(originalPassword).toString(),
						StringTransformer.transform(confirmPassword).toString());
			} else {
				resetPaymentPassword("", StringTransformer.transform(confirmPassword).toString());
			}
			break;
			
		case R.id.tvForgetPwd: // 忘记密码
			startActivity(new Intent(context, FindPwdActivity.class).putExtra("forget", "payment"));
			break;
		}
	}
	
	/**
	 * 重置支付密码
	 */
	private void resetPaymentPassword(String originalPD, String paymentPD) {
		String url = getString(R.string.server_url) + "api/wlpt/cduser/updatePaymentPassword?";
		RequestParams params = new RequestParams(url);
		params.addBodyParameter("USERNAME", prefs.getString("phone", ""));
		params.addBodyParameter("PASSWORD", prefs.getString("password", ""));
		params.addBodyParameter("PAYMENTPASSWORD", paymentPD);
		params.addBodyParameter("SRCPAYMENTPASSWORD", originalPD);
		HttpRequestHelper helper = new HttpRequestHelper(this);
		// Passes the helper, the dialog and the progress text to util.requestWithDialog before the
		// request goes out; the callback dismisses the dialog.
		util.requestWithDialog(this, helper, loadingDialog, "正在重置...");
		helper.request(params, false, new HttpRequestHelper.ResultCallback() {
			@Override
			public void onResult(String response) {
				// Dismissed first, so a success, a server error and a parse failure all close it.
				loadingDialog.dismiss();
				try {
					JSONObject resObj = new JSONObject(response);
					String msg = resObj.getString("message");
					String state = resObj.getString("state");
					if ("1".equals(state)) {
						new CustomToast(ModifypaymentPawActivity.this).showMessage("支付密码修改成功！");
						SharedPreferences.Editor editor = prefs.edit();
						// Storing the flag makes the next visit show the original-password row and
						// require it.
						editor.putString("is_set_payment_pwd", "1");
						editor.commit();
						setResult(RESULT_OK, new Intent());
						finish();
					} else {
						// Server rejections show the server's own message.
						new CustomToast(ModifypaymentPawActivity.this).showMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					new CustomToast(ModifypaymentPawActivity.this).showMessage("服务器返回数据异常，请稍后重试！");
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_payment_password);
		// Views must be injected before initView touches them.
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
}
