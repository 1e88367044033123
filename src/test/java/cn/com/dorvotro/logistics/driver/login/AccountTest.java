/*
 * Drives the registration, lost-password and SMS-code screens through their real activities and
 * checks the outcome both on screen and in the server's store. Each flow opens its screen from a
 * login-screen link, asks for a code, reads that code back from the server's printed output, and
 * submits it or a deliberately altered one. readServerLog must run before any code is requested,
 * because smsCode only sees output captured after System.out was swapped; restoreLog puts the
 * original stream back after each test. Account rows are read through account to prove what was or
 * was not written.
 */
package cn.com.dorvotro.logistics.driver.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.dorvotro.logistics.AppTestBase;
import cn.com.dorvotro.logistics.driver.HomePage.HomePageActivity;
import cn.com.dorvotro.logistics.driver.ModifypaymentPawActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.LoginEntity;
import cn.com.dorvotro.logistics.utils.StringTransformer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** registering, finding a lost login or payment password, and the code entry screen: all by SMS code */
public class AccountTest extends AppTestBase {
    /**
     * A phone with no account in the store, as anUnregisteredPhoneGetsNoCode relies on.
     */
    private static final String NEW_PHONE = "13900000009";
    /**
     * Collects every byte written to System.out during the test, so smsCode can search all output
     * since setup.
     */
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private PrintStream out;

    /** the server prints each SMS code to its log; the tests read it there, as a user reads the message */
    @Before
    public void readServerLog() {
        out = System.out;
        // The replacement stream copies each byte to the original console and to log, flushes
        // automatically, and synchronizes write so bytes from different threads are appended one
        // at a time.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public synchronized void write(int b) {
                out.write(b);
                log.write(b);
            }
        }, true));
    }

    @After
    public void restoreLog() {
        // Without this each later test would wrap the previous test's copying stream and keep
        // filling a buffer that no test reads.
        System.setOut(out);
    }

    private String smsCode(String purpose, String phone) {
        // Matches "[sms] <purpose> code for <phone>: " followed by exactly six digits; purpose and
        // phone go into the pattern unescaped, which works for the plain words and digit strings
        // passed here.
        Matcher m = Pattern.compile("\\[sms\\] " + purpose + " code for " + phone + ": (\\d{6})")
                .matcher(new String(log.toByteArray(), StandardCharsets.UTF_8));
        String code = null;
        // Keeps the last match, so after two requests the newest code wins; with no match the
        // result stays null.
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    private static String wrong(String code) {
        // Gives a six-digit code that differs from the real one: "123456" becomes "123457",
        // "012345" becomes "012346", and "999999" wraps through 1000000 % 1000000 to "000000".
        return String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
    }



    private static String md5(String password) {
        // The store keeps passwords in this transformed form, so expected values go through the
        // same function before comparing.
        return StringTransformer.transform(password);
    }

    private Map<String, Object> account(String phone) {
        // Returns the "users" row whose Phone column equals phone; the tests treat null as no
        // account.
        return server.store.find("users", "Phone", phone);
    }

    /** taps the link on the login screen and opens what it started */
    private <T extends Activity> T openFromLogin(int link, Class<T> type) {
        LoginActivity login = launch(LoginActivity.class, null);
        click(login.findViewById(link));
        // Checks the target of the intent the link started, then launches that activity with the
        // same intent so any extras the login screen added reach it.
        Intent intent = started(login);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return launch(type, intent);
    }

    /** asks for a code; the button counts down and takes no taps meanwhile */
    private void requestCode(Activity a, int button) {
        click(a.findViewById(button));
        // A label ending in 秒 (seconds) means the countdown began, which happens only after the
        // request went out; until it ends the button must refuse taps.
        await(() -> text(a, button).endsWith("秒"));
        assertFalse(a.findViewById(button).isClickable());
    }

    private void register(RegisterActivity a, String phone, String pwd, String confirm, String code) {
        type(a, R.id.etPhoneNumber, phone);
        type(a, R.id.etPassword, pwd);
        type(a, R.id.etConfirmPwd, confirm);
        type(a, R.id.etSmsCode, code);
        ((CheckBox) a.findViewById(R.id.cb_agree)).setChecked(true);
        // This helper always ticks the terms box; registeringWaitsForTheTerms avoids it because it
        // needs the box left unticked.
        click(a.findViewById(R.id.btnRegister));
    }

    private void resetTo(FindPwdActivity a, String code, String newPwd) {
        type(a, R.id.etSmsCode, code);
        type(a, R.id.etNewPwd, newPwd);
        type(a, R.id.etConfirmPwd, newPwd);
        click(a.findViewById(R.id.btnSave));
    }

    private LoginActivity login(String phone, String password) {
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.etUserName, phone);
        type(login, R.id.etPassword, password);
        click(login.findViewById(R.id.btnLogin));
        return login;
    }

    @Test
    public void registersWithTheSmsCodeAndTheNewDriverLogsIn() {
        RegisterActivity a = openFromLogin(R.id.tvRegister, RegisterActivity.class);
        type(a, R.id.etPhoneNumber, NEW_PHONE);
        requestCode(a, R.id.tvGetSmsCode);
        // The code is read only after requestCode returned, so the server has printed it by then.
        register(a, NEW_PHONE, "abc123", "abc123", smsCode("reg", NEW_PHONE));
        await(a::isFinishing);
        assertEquals("注册成功，请登录", toast());
        // The new row holds the transformed password and a fixed Role_ID value; a login with the
        // plain password must then yield a token and open the home page.
        assertEquals(md5("abc123"), account(NEW_PHONE).get("PASSWORD"));
        assertEquals("c15936986fe34dc18d64ff4aef92e201", account(NEW_PHONE).get("Role_ID"));

        LoginActivity login = login(NEW_PHONE, "abc123");
        await(() -> userPrefs().getString("token", null) != null);
        assertEquals(NEW_PHONE, userPrefs().getString("phone", null));
        assertEquals(HomePageActivity.class.getName(), started(login).getComponent().getClassName());
    }

    @Test
    public void registeringRefusesAWrongCode() {
        RegisterActivity a = openFromLogin(R.id.tvRegister, RegisterActivity.class);
        type(a, R.id.etPhoneNumber, NEW_PHONE);
        requestCode(a, R.id.tvGetSmsCode);
        register(a, NEW_PHONE, "abc123", "abc123", wrong(smsCode("reg", NEW_PHONE)));
        // The refusal arrives after the server answers, hence await; the screen stays open and no
        // user row exists.
        await(() -> "验证码错误或已失效".equals(toast()));
        assertFalse(a.isFinishing());
        assertNull(account(NEW_PHONE));
    }

    @Test
    public void registeringRefusesATakenPhone() {
        RegisterActivity a = openFromLogin(R.id.tvRegister, RegisterActivity.class);
        type(a, R.id.etPhoneNumber, DRIVER_PHONE);
        requestCode(a, R.id.tvGetSmsCode);
        register(a, DRIVER_PHONE, "abc123", "abc123", smsCode("reg", DRIVER_PHONE));
        // A taken phone still gets a code, and the refusal comes on submit; the existing password
        // must stay as it was.
        await(() -> "该手机号已注册".equals(toast()));
        assertEquals(md5(DRIVER_PASSWORD), account(DRIVER_PHONE).get("PASSWORD"));
    }

    @Test
    public void registeringRefusesDifferingPasswordsBeforeAnyRequest() {
        RegisterActivity a = openFromLogin(R.id.tvRegister, RegisterActivity.class);
        register(a, NEW_PHONE, "abc123", "abc124", "123456");
        // Checked without await: the mismatch is caught on the device before anything is sent, so
        // the code "123456" is never compared, the button stays usable and no account is written.
        assertEquals("两次密码输入不一致！", toast());
        assertTrue(a.findViewById(R.id.btnRegister).isClickable());
        assertNull(account(NEW_PHONE));
    }

    @Test
    public void registeringWaitsForTheTerms() {
        RegisterActivity a = openFromLogin(R.id.tvRegister, RegisterActivity.class);
        type(a, R.id.etPhoneNumber, NEW_PHONE);
        click(a.findViewById(R.id.btnRegister));
        assertEquals("请勾选注册协议！", toast());
        assertTrue(a.findViewById(R.id.btnRegister).isClickable());
    }

    @Test
    public void findPasswordSetsANewLoginPassword() {
        FindPwdActivity a = openFromLogin(R.id.tvForgetPwd, FindPwdActivity.class);
        assertEquals("找回登录密码", text(a, R.id.tvTitle));
        type(a, R.id.etPhoneNumber, DRIVER_PHONE);
        requestCode(a, R.id.tvGetSmsCode);
        resetTo(a, smsCode("findPwd", DRIVER_PHONE), "654321");
        await(a::isFinishing);
        assertEquals("重置密码成功", toast());

        // The old password must now fail with the error dialog and leave no token before the new
        // one is tried.
        login(DRIVER_PHONE, DRIVER_PASSWORD);
        await(() -> dialogTexts().contains("账号或密码错误"));
        assertNull(userPrefs().getString("token", null));
        login(DRIVER_PHONE, "654321");
        await(() -> userPrefs().getString("token", null) != null);
        // After a successful login the app keeps the transformed password in its preferences.
        assertEquals(md5("654321"), userPrefs().getString("password", null));
    }

    @Test
    public void findPasswordRefusesAWrongCode() {
        FindPwdActivity a = openFromLogin(R.id.tvForgetPwd, FindPwdActivity.class);
        type(a, R.id.etPhoneNumber, DRIVER_PHONE);
        requestCode(a, R.id.tvGetSmsCode);
        resetTo(a, wrong(smsCode("findPwd", DRIVER_PHONE)), "654321");
        await(() -> "验证码错误或已失效".equals(toast()));
        assertFalse(a.isFinishing());
        assertEquals(md5(DRIVER_PASSWORD), account(DRIVER_PHONE).get("PASSWORD"));
    }

    @Test
    public void anUnregisteredPhoneGetsNoCode() {
        FindPwdActivity a = openFromLogin(R.id.tvForgetPwd, FindPwdActivity.class);
        type(a, R.id.etPhoneNumber, NEW_PHONE);
        click(a.findViewById(R.id.tvGetSmsCode));
        await(() -> "验证码发送失败".equals(toast()));
        // No code is printed for an unknown phone, and the button stays tappable because no
        // countdown started.
        assertNull(smsCode("findPwd", NEW_PHONE));
        assertTrue(a.findViewById(R.id.tvGetSmsCode).isClickable());
    }

    @Test
    public void forgotPaymentPasswordResetsItOnTheServer() {
        loginAsDriver();
        ModifypaymentPawActivity payment = launch(ModifypaymentPawActivity.class, null);
        click(payment.findViewById(R.id.tvForgetPwd));
        // Launching with the intent the payment screen started switches the screen to payment mode
        // and carries the logged-in phone, so the field is filled and locked and requestCode needs
        // no typing.
        FindPwdActivity a = launch(FindPwdActivity.class, started(payment));
        assertEquals("找回支付密码", text(a, R.id.tvTitle));
        assertEquals(DRIVER_PHONE, text(a, R.id.etPhoneNumber));
        assertFalse(a.findViewById(R.id.etPhoneNumber).isEnabled());

        requestCode(a, R.id.tvGetSmsCode);
        resetTo(a, smsCode("findPwd", DRIVER_PHONE), "112233");
        await(a::isFinishing);
        // The reset writes PAYMENT_PASSWORD only; PASSWORD keeps the driver's original value.
        assertEquals(md5("112233"), account(DRIVER_PHONE).get("PAYMENT_PASSWORD"));
        assertEquals(md5(DRIVER_PASSWORD), account(DRIVER_PHONE).get("PASSWORD"));
    }

    @Test
    public void codeScreenSendsACodeAndHandsTheLoginBack() {
        FillverificationCodeActivity a = launch(FillverificationCodeActivity.class,
                new Intent().putExtra("phone", DRIVER_PHONE).putExtra("password", md5(DRIVER_PASSWORD)));
        // This screen requests a code on launch without any tap, under the reg purpose as smsCode
        // shows.
        await(() -> text(a, R.id.btnGetSmsCode).endsWith("秒"));
        // The hint shows the phone with its middle four digits masked.
        assertEquals("已向138****0001发送短信验证码", text(a, R.id.tvHint));
        assertNotNull(smsCode("reg", DRIVER_PHONE));

        click(a.findViewById(R.id.btnLogin));
        await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        // The returned token must map to a user in the store and the LoginEntity must carry the
        // driver's phone; no code is typed before the submit.
        assertNotNull(server.store.tokenUser(result.getStringExtra("token")));
        assertEquals(DRIVER_PHONE, ((LoginEntity) result.getSerializableExtra("data")).getPhone());
    }

    @Test
    public void codeScreenGivesANonDriverNoResult() {
        FillverificationCodeActivity a = launch(FillverificationCodeActivity.class,
                new Intent().putExtra("phone", "13800000002").putExtra("password", md5(DRIVER_PASSWORD)));
        click(a.findViewById(R.id.btnLogin));
        // For this account the refusal is a toast, the screen stays open and no result intent is
        // set.
        await(() -> "本应用仅供车主用户登录!".equals(toast()));
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getResultIntent());
    }

    @Test
    public void codeScreenClosesWithoutPhoneOrPassword() {
        FillverificationCodeActivity a = launch(FillverificationCodeActivity.class, new Intent().putExtra("phone", DRIVER_PHONE));
        // With the password extra missing, the screen closes at once and shows a dialog instead of
        // sending a request.
        assertTrue(a.isFinishing());
        assertTrue(dialogTexts().contains("手机号码或密码不能为空"));
    }
}
