/*
 * Follows the app from its first launch to the login form: the guide pages with the consent
 * dialog, the stored version that sends later launches through the splash, the checks the login
 * form makes before sending anything, and the agreement and privacy pages. SDK start-up is
 * detected only through the log entry pushInitialised looks for, so in the first test the order of
 * consent and assertions matters. The preferences the guide's start button writes are what
 * laterStartGoesThroughSplashToLoginOrHome sets up by hand.
 */
package cn.com.dorvotro.logistics.driver.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.com.dorvotro.logistics.AppTestBase;
import cn.com.dorvotro.logistics.driver.HomePage.HomePageActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.driver.ServiceAgreementActivity;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.view.MyViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** The app's start: the guide with the privacy consent on first use, the splash later, the login form. */
public class AppStartTest extends AppTestBase {

    /**
     * True once any log entry under tag JPushInterface has the message "init".
     */
    private boolean pushInitialised() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JPushInterface")) {
            if (item.msg.equals("init")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void firstStartShowsGuideAndConsentThenLogin() {
        assertFalse("no SDK before consent", pushInitialised());
        GuideAPPActivity guide = launch(GuideAPPActivity.class, null);
        MyViewPager pager = guide.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());

        MaterialDialog consent = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        TextView info = consent.getCustomView().findViewById(R.id.tvInfo);
        Spanned text = (Spanned) info.getText();
        // The character ranges 67–73 and 74–80 of the consent text hold the two links; the first
        // must open the service agreement with Code "tyRegister", the second the privacy page.
        text.getSpans(67, 73, ClickableSpan.class)[0].onClick(info);
        Intent agreement = shadowOf(guide).getNextStartedActivity();
        assertEquals(ServiceAgreementActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("tyRegister", agreement.getStringExtra("Code"));
        text.getSpans(74, 80, ClickableSpan.class)[0].onClick(info);
        assertEquals(PrivacyActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // In this dialog the negative action is the one that accepts, as the following checks
        // show: the dialog closes, the SDK logs its init, and a progress dialog stays until
        // start-up finishes.
        consent.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(consent.isShowing());
        assertTrue("SDKs initialised on consent", pushInitialised());
        assertTrue(dialogTexts().contains("正在初始化..."));
        await(() -> dialogTexts().isEmpty());

        // Index 2 is the last of the three pages, where the start button is visible.
        pager.setCurrentItem(2);
        View start = guide.findViewById(R.id.btnStart);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        Context app = RuntimeEnvironment.getApplication();
        // Start writes is_first_install as false and a version_code other than the -1 default,
        // which later launches check.
        assertFalse(app.getSharedPreferences(SharedPrefNames.settingPrefsName, Context.MODE_PRIVATE).getBoolean("is_first_install", true));
        assertNotEquals(-1, app.getSharedPreferences(SharedPrefNames.settingPrefsName, Context.MODE_PRIVATE).getInt("version_code", -1));
        assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    /**
     * Fails when the two ints are equal; used for the stored version code.
     */
    private static void assertNotEquals(int unexpected, int actual) {
        assertFalse(unexpected == actual);
    }

    @Test
    public void laterStartGoesThroughSplashToLoginOrHome() {
        Context app = RuntimeEnvironment.getApplication();
        // Storing a version code marks the app as installed before; running onCreate again lets
        // the application see it and start the SDKs without a consent dialog.
        app.getSharedPreferences(SharedPrefNames.settingPrefsName, Context.MODE_PRIVATE).edit().putInt("version_code", 1).commit();
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue("SDKs initialised once a version is stored", pushInitialised());

        GuideAPPActivity guide = launch(GuideAPPActivity.class, null);
        // With a version stored, the guide finishes at once and hands over to the splash.
        assertTrue(guide.isFinishing());
        assertEquals(WelcomePageActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        WelcomePageActivity splash = launch(WelcomePageActivity.class, null);
        // Nothing starts right away; after three seconds of looper time the splash opens login
        // when is_login is unset and home when it is true.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        userPrefs().edit().putBoolean("is_login", true).commit();
        WelcomePageActivity again = launch(WelcomePageActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(HomePageActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginFormRefusesEmptyPhoneOrPasswordBeforeAnyRequest() {
        LoginActivity login = launch(LoginActivity.class, null);
        assertTrue(texts(login).contains("登录"));
        click(login.findViewById(R.id.btnLogin));
        // Both refusals are toasts checked without await, and another second of looper time still
        // starts nothing, so no request went out.
        assertEquals(login.getString(R.string.hint_input_username_or_number), toast());

        ((TextView) login.findViewById(R.id.etUserName)).setText(DRIVER_PHONE);
        click(login.findViewById(R.id.btnLogin));
        assertEquals(login.getString(R.string.hint_input_password), toast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(userPrefs().getBoolean("is_login", false));
    }

    @Test
    public void agreementAndPrivacyPagesShowTheirText() {
        ServiceAgreementActivity agreement = launch(ServiceAgreementActivity.class,
                new Intent().putExtra("Code", "tyRegister"));
        // The agreement text arrives later, hence await; the privacy text is there right after
        // launch.
        await(() -> texts(agreement).contains("本协议是您与平台之间"));
        assertTrue(texts(agreement).contains("服务协议"));

        PrivacyActivity privacy = launch(PrivacyActivity.class, null);
        assertTrue(texts(privacy).contains("隐私政策"));
        assertTrue(texts(privacy).contains("个人信息的收集和使用"));
        privacy.findViewById(R.id.btnLeft).performClick();
        assertTrue(privacy.isFinishing());
    }
}
