/*
 * Shows a splash image for three seconds, then opens HomePageActivity if the "is_login" flag in
 * the user-info preferences is true, or LoginActivity otherwise, and closes itself. If it was
 * brought to the front of an existing task, it finishes at once without scheduling the redirect.
 * onDestroy clears the pending redirect, and the back key is swallowed so the splash cannot be
 * dismissed.
 */
package cn.com.dorvotro.logistics.driver.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.driver.HomePage.HomePageActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.utils.LogUtil;

import com.bumptech.glide.Glide;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class WelcomePageActivity extends BaseActivity {
    @ViewInject(R.id.ivBackground)
    ImageView backgroundImage;

    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_page);
        x.view().inject(this);
        Glide.with(this).load(R.drawable.start_page).into(backgroundImage);

        // The flag test runs after setContentView and image loading, so the layout is still
        // inflated before this early finish.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent;
                SharedPreferences sharedPreferences = getSharedPreferences(SharedPrefNames.userInfoPrefsName, MODE_PRIVATE);
                // A missing key reads as false, so first launches go to the login screen.
                boolean is_login = sharedPreferences.getBoolean("is_login", false);
                if (is_login) {
                    intent = new Intent(WelcomePageActivity.this, HomePageActivity.class);
                } else {
                    intent = new Intent(WelcomePageActivity.this, LoginActivity.class);
                    LogUtil.log("111onCreate-postDelayed LoginActivity");
                }
                startActivity(intent);
                finish();
            }
        }, 3000);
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
        // Passing null removes every pending callback, so a splash destroyed within the three
        // seconds never starts the next screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key; all other keys fall through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //防止用户通过返回键退出程序
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
