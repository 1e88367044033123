/*
 * Displays the activity_notification layout and nothing more, with no state or input handling of
 * its own.
 */
package cn.com.dorvotro.logistics.driver.HomePage;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cn.com.dorvotro.logistics.driver.R;

public class NotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
    }
}
