/*
 * Logs in through the real login form and checks what the app stores and opens afterwards. submit
 * fills the two fields and taps the button; each test then waits for the result the server's
 * answer produces: a started home page with filled user preferences, an error dialog, or nothing.
 * stalePasswordLogsTheUserOut changes the password in the server's user row after login, so a
 * later request with the saved credentials must log the user out.
 */
package cn.com.dorvotro.logistics.driver.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import cn.com.dorvotro.logistics.AppTestBase;
import cn.com.dorvotro.logistics.driver.HomePage.HomePageActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.utils.StringTransformer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Logging in against the backend stand-in, and the credential check later requests go through. */
public class LoginTest extends AppTestBase {

    private LoginActivity submit(String phone, String password) {
        LoginActivity login = launch(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.etUserName)).setText(phone);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        click(login.findViewById(R.id.btnLogin));
        return login;
    }

    @Test
    public void driverLogsInAndReachesHome() {
        LoginActivity login = submit(DRIVER_PHONE, DRIVER_PASSWORD);
        // peek leaves the intent queued so the next line can take and check it.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomePageActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(userPrefs().getBoolean("is_login", false));
        assertEquals(DRIVER_PHONE, userPrefs().getString("phone", null));
        assertEquals(StringTransformer.transform(DRIVER_PASSWORD), userPrefs().getString("password", null));
        // uid and fss_id must equal the driver's values from the server; the token only has to be
        // non-empty.
        assertEquals("u1001", userPrefs().getString("uid", null));
        assertEquals("501", userPrefs().getString("fss_id", null));
        assertFalse(userPrefs().getString("token", "").isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = submit(DRIVER_PHONE, "wrong-password");
        await(() -> dialogTexts().contains("账号或密码错误"));
        assertFalse(userPrefs().getBoolean("is_login", false));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aPasswordShorterThanSixIsRefusedBeforeItIsSent() {
        LoginActivity login = submit(DRIVER_PHONE, "12345");
        // The length check runs on the device: the toast is there without await, and the retry
        // with the right password logs in with no error dialog from the earlier attempt.
        assertEquals("密码长度不能少于6位", toast());
        ((EditText) login.findViewById(R.id.etPassword)).setText(DRIVER_PASSWORD);
        click(login.findViewById(R.id.btnLogin));
        await(() -> userPrefs().getBoolean("is_login", false));
        assertFalse(dialogTexts().contains("账号或密码错误"));
    }

    @Test
    public void onlyDriversMayLogIn() {
        LoginActivity login = submit("13800000002", "123456");
        // The driver-only refusal must appear for this account, with no login state saved and
        // nothing started.
        await(() -> dialogTexts().contains("本应用仅供车主用户登录!"));
        assertFalse(userPrefs().getBoolean("is_login", false));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void stalePasswordLogsTheUserOut() {
        loginAsDriver();
        // Changing the hash in the server's row makes the app's saved password stale, so the home
        // page's next authenticated request fails.
        server.store.find("users", "Phone", DRIVER_PHONE).put("PASSWORD", StringTransformer.transform("changed-elsewhere"));
        launch(HomePageActivity.class, null);
        await(() -> !userPrefs().getBoolean("is_login", false));
        Intent next;
        // Started activities queue on the application; this drains them until the login screen's
        // intent turns up or the queue runs out and next is null.
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && !LoginActivity.class.getName().equals(next.getComponent().getClassName()));
        assertEquals("the login screen opens", LoginActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
        assertNull(userPrefs().getString("phone", null));
    }
}
