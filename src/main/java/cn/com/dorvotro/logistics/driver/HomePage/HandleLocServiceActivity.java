/*
 * Shows a full-screen prompt with no title bar that sends the user to the system location
 * settings. The single button opens those settings and then finishes this screen. The listener's
 * rapid-click hook does nothing here. Both key callbacks return false without calling super, which
 * swallows key presses, the back key included, so the button is the only way out.
 */
package cn.com.dorvotro.logistics.driver.HomePage;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.utils.OneSecondClickListener;

import org.xutils.x;

public class HandleLocServiceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_handle_loc_service);

        x.view().inject(this);

        Button btnKnow = (Button) findViewById(R.id.btnKnow);
        btnKnow.setOnClickListener(new OneSecondClickListener() {
            @Override
            protected void onValidClick() {
                // finish runs right after startActivity, so returning from the settings screen
                // does not land back on this prompt.
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);

                finish();
            }

            @Override
            protected void onRapidClick() {

            }
        });
    }

    // 屏蔽按键（包括返回键）
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Skipping super here and in onKeyUp bypasses the Activity default handling that lets the
        // back key close the screen.
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
