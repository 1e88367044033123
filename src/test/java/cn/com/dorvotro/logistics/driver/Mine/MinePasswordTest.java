/*
 * Exercises the login-password screen and the payment-password screen against the test server,
 * checking results in the server's stored user row and its SMS code map. signIn() logs in and
 * drains the activities the login started, so later next() checks see only intents from the screen
 * under test. fill() launches the login-password screen with all four fields typed, and
 * afterTwoSeconds() sleeps past the screen's tap window before a second tap. Stored passwords are
 * compared in the form StringTransformer.transform gives.
 */
package cn.com.dorvotro.logistics.driver.Mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.TextView;
import cn.com.dorvotro.logistics.AppTestBase;
import java.lang.reflect.Field;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;

import cn.com.dorvotro.logistics.driver.ModifypaymentPawActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.driver.Mine.ModifyPasswordActivity;
import cn.com.dorvotro.logistics.driver.login.FindPwdActivity;
import cn.com.dorvotro.logistics.driver.login.LoginActivity;
import cn.com.dorvotro.logistics.utils.StringTransformer;

import java.util.Map;

import org.junit.Test;

/** the login password (SMS code, old and new password) and the six-digit payment password */
public class MinePasswordTest extends AppTestBase {
    /**
     * Uid of the seeded driver, used to find its row in the users table.
     */
    private static final String UID = "u1001";


    private String sentCode() {
        // The store's smsCodes map is private, so it is read by reflection; the key joins purpose
        // and phone, and a null result means no code was sent yet.
        Map<String, String> codes = field(server.store, "smsCodes");
        return codes.get("updatePwd:" + DRIVER_PHONE);
    }

    private ModifyPasswordActivity fill(String code, String oldPwd, String newPwd) {
        ModifyPasswordActivity modify = launch(ModifyPasswordActivity.class, null);
        type(modify, R.id.etSmsCode, code);
        type(modify, R.id.etOriginalPwd, oldPwd);
        type(modify, R.id.etNewPwd, newPwd);
        // The confirm field always gets the new password, so callers vary only code, old and new.
        type(modify, R.id.etConfirmPwd, newPwd);
        return modify;
    }

    @Test
    public void withTheSmsCodeThePasswordChangesAndLoginFollows() {
        signIn();
        // The code starts empty because none exists until the get-code tap stores one.
        ModifyPasswordActivity modify = fill("", DRIVER_PASSWORD, "654321");
        assertEquals(DRIVER_PHONE, text(modify, R.id.etPhoneNumber));
        tap(modify, R.id.tvGetSmsCode);
        // Besides the stored code, the link must turn unclickable once the request is answered.
        await(() -> sentCode() != null && !modify.findViewById(R.id.tvGetSmsCode).isClickable());
        type(modify, R.id.etSmsCode, sentCode());
        // The get-code tap opened the 2 s window, so the save tap has to wait it out.
        afterTwoSeconds();
        tap(modify, R.id.btnSaveModify);
        await(modify::isFinishing);
        // Success finishes the screen, opens LoginActivity, stores the transformed new password
        // and empties the user prefs.
        assertEquals("修改密码成功！", toast());
        assertEquals(LoginActivity.class.getName(), next(modify).getComponent().getClassName());
        assertEquals(StringTransformer.transform("654321"), driverRow().get("PASSWORD"));
        assertTrue(userPrefs().getAll().isEmpty());
    }

    @Test
    public void aWrongOldPasswordOrCodeIsRefusedByTheServer() {
        signIn();
        ModifyPasswordActivity modify = fill("", "999999", "654321");
        tap(modify, R.id.tvGetSmsCode);
        await(() -> sentCode() != null);
        type(modify, R.id.etSmsCode, sentCode());
        afterTwoSeconds();
        tap(modify, R.id.btnSaveModify);
        await(() -> "原密码错误".equals(toast()));
        // The wrong old password must not log the driver out.
        assertTrue("still logged in", userPrefs().getBoolean("is_login", false));

        // Chooses a code that surely differs from the one sent: 111111 when 000000 was sent,
        // otherwise 000000.
        String wrong = sentCode().equals("000000") ? "111111" : "000000";
        type(modify, R.id.etOriginalPwd, DRIVER_PASSWORD);
        type(modify, R.id.etSmsCode, wrong);
        afterTwoSeconds();
        tap(modify, R.id.btnSaveModify);
        await(() -> "验证码错误或已失效".equals(toast()));
        assertFalse(modify.isFinishing());
        assertEquals(StringTransformer.transform(DRIVER_PASSWORD), driverRow().get("PASSWORD"));
    }

    @Test
    public void aShortOrUnchangedNewPasswordIsRefused() {
        signIn();
        // Both refusals are checked right after the tap, without await, and the stored password
        // must stay as before.
        tap(fill("123456", DRIVER_PASSWORD, "12345"), R.id.btnSaveModify);
        assertEquals("密码长度不小于6位", toast());
        tap(fill("123456", DRIVER_PASSWORD, DRIVER_PASSWORD), R.id.btnSaveModify);
        assertEquals("新密码与原密码不能一样", toast());
        assertEquals(StringTransformer.transform(DRIVER_PASSWORD), driverRow().get("PASSWORD"));
    }

    @Test
    public void tappingTheOldPasswordKeepsItHiddenAndItsEyeShowsIt() {
        TextView old = fill("", DRIVER_PASSWORD, "654321").findViewById(R.id.etOriginalPwd);
        // Tapping the field must keep it masked; the eye in the same parent then reveals it, after
        // the wait so the tap is taken.
        click(old);
        assertTrue(old.getTransformationMethod() instanceof PasswordTransformationMethod);
        afterTwoSeconds();
        click(((View) old.getParent()).findViewById(R.id.ivOriginalEye));
        assertTrue(old.getTransformationMethod() instanceof HideReturnsTransformationMethod);
    }

    /**
     * Save is tapped at once; callers await the outcome themselves.
     */
    private ModifypaymentPawActivity submitPayment(String oldPwd, String newPwd) {
        ModifypaymentPawActivity pay = launch(ModifypaymentPawActivity.class, null);
        type(pay, R.id.etOriginalPayPwd, oldPwd);
        type(pay, R.id.etNewPayPwd, newPwd);
        type(pay, R.id.etConfirmPayPwd, newPwd);
        tap(pay, R.id.btnSaveModify);
        return pay;
    }

    @Test
    public void thePaymentPasswordIsSetThenChanged() {
        // Marking the driver as having no payment password before login opens the screen in set
        // mode, with the old-password row hidden.
        driverRow().put("IsSetPaymentPW", "0");
        driverRow().remove("PAYMENT_PASSWORD");
        signIn();
        ModifypaymentPawActivity set = launch(ModifypaymentPawActivity.class, null);
        assertEquals(View.GONE, set.findViewById(R.id.llOldPaymentPwd).getVisibility());
        assertEquals("还未设置支付密码！", toast());
        type(set, R.id.etNewPayPwd, "135790");
        type(set, R.id.etConfirmPayPwd, "135790");
        tap(set, R.id.btnSaveModify);
        await(set::isFinishing);
        assertEquals(StringTransformer.transform("135790"), driverRow().get("PAYMENT_PASSWORD"));
        // Setting also records is_set_payment_pwd as 1, and the next launch shows the old-password
        // row.
        assertEquals("1", userPrefs().getString("is_set_payment_pwd", null));

        ModifypaymentPawActivity change = submitPayment("135790", "246802");
        assertEquals(View.VISIBLE, change.findViewById(R.id.llOldPaymentPwd).getVisibility());
        await(change::isFinishing);
        assertEquals(StringTransformer.transform("246802"), driverRow().get("PAYMENT_PASSWORD"));

        ModifypaymentPawActivity forgot = launch(ModifypaymentPawActivity.class, null);
        // The forgot link opens FindPwdActivity with forget set to payment.
        tap(forgot, R.id.tvForgetPwd);
        Intent forget = next(forgot);
        assertEquals(FindPwdActivity.class.getName(), forget.getComponent().getClassName());
        assertEquals("payment", forget.getStringExtra("forget"));
    }

    @Test
    public void aWrongOldPaymentPasswordIsRefused() {
        signIn();
        ModifypaymentPawActivity change = submitPayment("999999", "246802");
        await(() -> "原支付密码错误".equals(toast()));
        assertFalse(change.isFinishing());
        // The seeded payment password equals the transformed login password and must remain so.
        assertEquals(StringTransformer.transform(DRIVER_PASSWORD), driverRow().get("PAYMENT_PASSWORD"));
    }

    /** logs in as the seeded driver and forgets the screens the login opened */
    private void signIn() {
        loginAsDriver();
        // getNextStartedActivity removes each intent it returns, so the empty loop ends once none
        // remain.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    private static void tap(Activity activity, int id) {
        click(activity.findViewById(id));
    }



    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private Map<String, Object> driverRow() {
        return server.store.find("users", "Uid", UID);
    }

    /** this screen takes a tap only 2 s (wall clock) after the last one it took */
    private static void afterTwoSeconds() {
        try {
            // 2100 ms leaves 100 ms of margin over the 2 s window; an interrupt is rethrown
            // unchecked.
            Thread.sleep(2100);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
