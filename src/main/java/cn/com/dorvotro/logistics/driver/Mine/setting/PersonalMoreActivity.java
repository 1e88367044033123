/*
 * Settings screen that shows the app version tagged by which server the build points at, sends
 * taps on its rows to other screens or dialogs, and logs the user out. onCreate binds the views
 * and then calls initData, which fills the static application context, device id and two
 * preference stores. The static sendLogoutRequest and logout depend on those statics, so they must
 * not run before initData has run once. A logout posts the stored phone, password and device id to
 * the server. When the request's result callback fires, whatever its content, it clears push
 * settings and user prefs, broadcasts "finish", stops the location service and opens the login
 * screen.
 */
package cn.com.dorvotro.logistics.driver.Mine.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.driver.ComplainActivity;
import cn.com.dorvotro.logistics.driver.CourseActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.driver.ServiceAgreementActivity;
import cn.com.dorvotro.logistics.driver.login.LoginActivity;
import cn.com.dorvotro.logistics.driver.login.PrivacyActivity;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.service.LocationForegroundService;
import cn.com.dorvotro.logistics.utils.JPushUtil;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.view.AlertClearCacheDialogWindow;
import cn.com.dorvotro.logistics.view.AlertDeleteDialogwindow;
import base.http.auth.token.constant.AuthConstants;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 个人中心更多页面
 */
public class PersonalMoreActivity extends BaseActivity {
	@ViewInject(R.id.tvTitle)
	/** 标题 */
	TextView titleView;
	@ViewInject(R.id.btnRight)
	/** 右侧导航按钮 */
	Button rightButton;
	@ViewInject(R.id.tvVersion)
	/** 版本号  */
	TextView versionView;
	private AlertDeleteDialogwindow logoutDialog;
	private AlertClearCacheDialogWindow clearCacheDialog;
	private String versionName = null;
	/**
	 * Static so the static sendLogoutRequest can read it; stays null when getDeviceId throws on
	 * the first run.
	 */
	private static String deviceId;

	/**
	 * Compared with server_url both to choose the version label and to decide whether btnRight
	 * hides itself.
	 */
	private String zhServerUrl;
	private String testServerUrl;

	/**
	 * These are static so the static logout path can reach them without an activity instance; all
	 * three are assigned in initData.
	 */
	private static Context appContext;
	private static SharedPreferences configPrefs;
	private static SharedPreferences userPrefs;

	/**
	 * 显示清除缓存对话框
	 */
	private void showClearCacheDialog() {
		// The dialog is shown anchored to the llFeedback view, at the bottom centre of the window.
		clearCacheDialog = new AlertClearCacheDialogWindow(PersonalMoreActivity.this);
		clearCacheDialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		clearCacheDialog.showAtLocation( (View) findViewById(R.id.llFeedback), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Confirm handler for the logout dialog: it only starts the request, and the local logout
	 * happens later in that request's callback.
	 */
	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			sendLogoutRequest();
			logoutDialog.dismiss();
		}
	}

	private static void logout(){
		JPushUtil.clearPushSettings(appContext);

		// commit writes synchronously, so the user prefs are empty before the login screen starts.
		userPrefs.edit().clear().commit();

		// Delivered to any receiver registered for the "finish" action.
		appContext.sendBroadcast(new Intent("finish"));

		appContext.stopService(new Intent(appContext, LocationForegroundService.class));
		Intent intent = new Intent(appContext, LoginActivity.class);
		// Needed because the activity is started from the application context, not from an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appContext.startActivity(intent);
	}

	private void initData() {
		appContext = getApplicationContext();
		// getDeviceId can throw, for example without the phone-state permission; the exception is
		// only logged and deviceId keeps its earlier value.
		TelephonyManager TelephonyMgr = (TelephonyManager) this.getSystemService(this.TELEPHONY_SERVICE);
		try{
			deviceId = TelephonyMgr.getDeviceId();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		titleView.setText("设置" );
		// 得到包管理器
		PackageManager packageManager = appContext.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			// 得到包信息
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0x4000);
			// 得到版本信息
			versionName = packageInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		zhServerUrl = getResources().getString(R.string.zh_server_url);
		testServerUrl = getResources().getString(R.string.test_server_url);
		String serverUrl = getResources().getString(R.string.server_url);
		// With versionName "1.2", the label reads "V1.2" for zh_server_url, "V1.2_test" for
		// test_server_url, and "DevV1.2" for any other server_url.
		if(zhServerUrl.equals(serverUrl)){
			versionView.setText("V" + versionName);
		} else if(testServerUrl.equals(serverUrl)){
			versionView.setText("V" + versionName + "_test");
		} else {
			versionView.setText("DevV" + versionName);
		}

		// Mode 0 is Context.MODE_PRIVATE.
		configPrefs = getSharedPreferences(SharedPrefNames.settingPrefsName, 0);
		userPrefs = getSharedPreferences(SharedPrefNames.userInfoPrefsName, 0);
		configPrefs.getString("apk_url", "");
		// Any extras at all trigger an immediate logout; no particular key is checked.
		if (getIntent().getExtras() != null) {
			sendLogoutRequest();
		}
	}

	private void checkVersionUpdate()
	{
	}

	/**
	 * Posts the stored phone and password, each defaulting to "", together with the static
	 * deviceId; it needs initData to have run first.
	 */
	public static void sendLogoutRequest(){
		String url = appContext.getString(R.string.server_url) + "api/wlpt/user/logout?";
		RequestParams rp = new RequestParams(url);
		rp.addBodyParameter("USERNAME",userPrefs.getString("phone", ""));
		rp.addBodyParameter("PASSWORD", userPrefs.getString("password",""));
		rp.addBodyParameter("DEVICEID", deviceId);
		HttpRequestHelper httpRequestHelper = new HttpRequestHelper(appContext);
		httpRequestHelper.request(rp, false, new HttpRequestHelper.ResultCallback() {
			@Override
			public void onResult(String result) {
				// Called from the result callback without looking at result, so the local logout
				// does not depend on what the server answers.
				logout();
			}
		});
	}

	private void showLogoutDialog() {
		ClickListener listener = new ClickListener();
		logoutDialog = new AlertDeleteDialogwindow(this, listener, "确认是否退出登录？", "退出登录");
		logoutDialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		logoutDialog.showAtLocation((View) findViewById(R.id.llFeedback), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Binds this handler to the listed view ids; each case below either starts a screen, opens a
	 * dialog or changes state.
	 */
	@Event(type = View.OnClickListener.class, value = {R.id.btnExitLogin,R.id.llComplain,R.id.llVersionUpdate,R.id.btnRight,R.id.llFeedback,R.id.llSelectStorageLocation,R.id.llServiceAgrement,R.id.llClearCache,R.id.btnLeft,R.id.llAboutUs,R.id.llCourse,R.id.llPrivacy})
	private void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
			case R.id.llFeedback:
				intent = new Intent(appContext, FeedbackActivity.class);
				startActivity(intent);
				break;
			case R.id.llAboutUs:
				intent = new Intent(appContext, AboutUsActivity.class);
				startActivity(intent);
				break;
			case R.id.llCourse:
				intent = new Intent(appContext, CourseActivity.class);
				startActivity(intent);
				break;
			case R.id.llClearCache:
				showClearCacheDialog();
				break;
			case R.id.llComplain:
				intent = new Intent(appContext, ComplainActivity.class);
				startActivity(intent);
				break;
			case R.id.llServiceAgrement:
				intent = new Intent(appContext, ServiceAgreementActivity.class);
				intent.putExtra("Code", "tyRegister");
				startActivity(intent);
				break;
			case R.id.btnLeft:
				finish();
				break;
			case R.id.btnRight:
				// Hides the button only when the build uses zh_server_url; with any other server a
				// tap does nothing.
				if (zhServerUrl.equals(getString(R.string.server_url))) {
					rightButton.setVisibility(View.GONE);
				}
				break;
			case R.id.btnExitLogin:
				showLogoutDialog();
				break;
			case R.id.llVersionUpdate:
				checkVersionUpdate();
				break;
			case R.id.llPrivacy:
				startActivity(new Intent(appContext, PrivacyActivity.class));
				break;
			// Records "1" when external storage is mounted and "0" when it is removed; any other
			// state leaves storageState unchanged.
			case R.id.llSelectStorageLocation:
				String externalStorageState = Environment.getExternalStorageState();
				if(externalStorageState.equals(Environment.MEDIA_MOUNTED)){
					AuthConstants.storageState = "1";
				}else if(externalStorageState.equals(Environment.MEDIA_REMOVED)){
					AuthConstants.storageState = "0";
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_more);
		x.view().inject(this);
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
