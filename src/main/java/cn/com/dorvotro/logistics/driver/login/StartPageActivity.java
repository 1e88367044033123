/*
 * Shows a splash screen with the app's version name over a Glide-loaded background. After three
 * seconds it opens the home screen or the login screen, depending on the stored is_login flag. The
 * delayed step runs on a Handler owned by the activity, and onDestroy clears that Handler, so a
 * destroyed splash never starts the next screen. The back key is swallowed while the splash is up,
 * and page statistics are told of each resume and pause.
 */
package cn.com.dorvotro.logistics.driver.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.driver.HomePage.HomeActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.utils.LogUtil;

import com.bumptech.glide.Glide;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import base.stats.page.PageStatistics;

/**
 * 启动页面
 * 
 * @ClassName: StartPageActivity
 */

public class StartPageActivity extends BaseActivity {

	@ViewInject(R.id.tvVersionName)
	TextView versionText;// 版本号
	@ViewInject(R.id.ivBackground)
	ImageView backgroundImage;// 背景图片
	private Context context = this;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_page);
		x.view().inject(this);
		Glide.with(this).load(R.drawable.start_page).into(backgroundImage);
		// This flag is set when the launch only brings an existing task to the front; finishing at
		// once leaves that task showing and skips the version lookup and the timer.
		if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}
		// If the package lookup throws, the stack trace is printed and the version label keeps
		// whatever text the layout gave it.
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			// 获取版本名称
			String version = pi.versionName;
			versionText.setText(version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// 停顿三秒后跳转
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent;
				SharedPreferences preferences = getSharedPreferences(
						SharedPrefNames.userInfoPrefsName, Context.MODE_PRIVATE);
				boolean isLogin = preferences.getBoolean("is_login", false);
				if (isLogin) {
					// 已经登录了
					intent = new Intent(StartPageActivity.this,
							HomeActivity.class);
				} else {
					// 未登录
					intent = new Intent(StartPageActivity.this,
							LoginActivity.class);
					LogUtil.log("111onCreate-postDelayed LoginActivity");
				}
				// Finishing after starting the next screen removes the splash from the back stack,
				// so Back from home or login does not return here.
				startActivity(intent);
				finish();
			}

		}, 3000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 禁用返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes Back, so the user cannot leave during the three-second wait.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageStatistics.onPageResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageStatistics.onPagePause(this);
	}

	@Override
	protected void onDestroy() {
		// Passing null drops every pending callback, so the navigation Runnable cannot fire after
		// the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
