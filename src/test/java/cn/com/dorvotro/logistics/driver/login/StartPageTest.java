/*
 * Checks the older splash screen: it shows version name 1.0 and opens its next screen only after
 * three seconds of looper time, the login screen without is_login and HomeActivity with it.
 * openedAfterThreeSeconds holds the launch and timing checks both tests share.
 */
package cn.com.dorvotro.logistics.driver.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import cn.com.dorvotro.logistics.AppTestBase;
import cn.com.dorvotro.logistics.driver.HomePage.HomeActivity;
import cn.com.dorvotro.logistics.driver.R;

import org.junit.Test;

import java.time.Duration;

/** the older splash: the version, then after three seconds the login or, when logged in, HomeActivity */
public class StartPageTest extends AppTestBase {

    private String openedAfterThreeSeconds() {
        StartPageActivity a = launch(StartPageActivity.class, null);
        assertEquals("1.0", ((TextView) a.findViewById(R.id.tvVersionName)).getText().toString());
        // Nothing has started at 2900 ms but something has 100 ms later, so the delay lies above
        // 2.9 s and at most 3.0 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(started(a));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return started(a).getComponent().getClassName();
    }

    @Test
    public void opensLoginWhenNotLoggedIn() {
        assertEquals(LoginActivity.class.getName(), openedAfterThreeSeconds());
    }

    @Test
    public void opensHomeWhenLoggedIn() {
        userPrefs().edit().putBoolean("is_login", true).commit();
        assertEquals(HomeActivity.class.getName(), openedAfterThreeSeconds());
    }
}
