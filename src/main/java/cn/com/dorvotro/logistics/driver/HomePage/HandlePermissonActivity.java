/*
 * Shows a key-locked prompt with no title bar whose button asks XXPermissions for fine location
 * access. The callback's b method finishes this screen and a is left empty. So the prompt stays
 * open until the library invokes b, and the user can press the button again to repeat the request.
 * As in the location-settings prompt, key presses including back are swallowed, so only this flow
 * can close the screen.
 */
package cn.com.dorvotro.logistics.driver.HomePage;

import android.Manifest;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.driver.R;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

import org.xutils.x;

public class HandlePermissonActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_handle_permisson);

        x.view().inject(this);

        Button btnKnow = (Button) findViewById(R.id.btnKnow);
        btnKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh request object is built on every click, each one asking only for
                // ACCESS_FINE_LOCATION.
                XXPermissions permissionRequest = XXPermissions.with(HandlePermissonActivity.this);
                permissionRequest.permission(Manifest.permission.ACCESS_FINE_LOCATION);
                permissionRequest.request(new OnPermissionCallback() {
                    @Override
                    public void a(List<String> permissions, boolean doNotAskAgain) {

                    }

                    @Override
                    public void b(List<String> permissions, boolean doNotAskAgain) {
                        // This is the only path that closes the prompt.
                        finish();
                    }
                });
            }
        });
    }

    // 屏蔽按键（包括返回键）
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false here and in onKeyUp without calling super skips the default back
        // handling, so back does not dismiss the prompt.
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
