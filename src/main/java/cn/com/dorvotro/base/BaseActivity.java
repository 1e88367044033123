/*
 * Base activity that closes itself when a broadcast with the action "finish" arrives. The receiver
 * is registered in onCreate and unregistered in onDestroy, so subclasses must call super in both.
 */
package cn.com.dorvotro.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 所有页面的基类：收到 "finish" 广播（退出应用、登录失效）时关闭页面
 */
public class BaseActivity extends AppCompatActivity {

    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each instance registers its own receiver, so one finish broadcast closes every created,
        // not yet destroyed activity built on this class.
        registerReceiver(finishReceiver, new IntentFilter("finish"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }
}
