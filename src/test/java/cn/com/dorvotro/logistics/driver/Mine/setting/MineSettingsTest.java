/*
 * Exercises the settings screen and the small pages reached from it against the stub server. Most
 * tests sign in first and drain the login's started activities, so next() returns only what the
 * tested screen starts; the about, course and web pages, and the guide itself, are launched
 * without signing in. Confirmations are made by clicking buttons inside the latest popup window.
 * Server-side effects are checked through server.store tables and the user prefs. One test swaps a
 * stub server route handler by reflection so it can capture the user info reply.
 */
package cn.com.dorvotro.logistics.driver.Mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.PopupWindow;
import android.widget.TextView;
import cn.com.dorvotro.logistics.AppTestBase;
import java.lang.reflect.Field;

import android.content.Intent;
import android.webkit.WebView;

import cn.com.dorvotro.logistics.driver.ComplainActivity;
import cn.com.dorvotro.logistics.driver.CourseActivity;
import cn.com.dorvotro.logistics.driver.H5Activity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.driver.ServiceAgreementActivity;
import cn.com.dorvotro.logistics.driver.UserInfoActivity;
import cn.com.dorvotro.logistics.driver.Mine.GuideAcitivity;
import cn.com.dorvotro.logistics.driver.Mine.setting.AboutUsActivity;
import cn.com.dorvotro.logistics.driver.Mine.setting.FeedbackActivity;
import cn.com.dorvotro.logistics.driver.Mine.setting.PersonalMoreActivity;
import cn.com.dorvotro.logistics.driver.login.LoginActivity;
import cn.com.dorvotro.logistics.driver.login.PrivacyActivity;
import cn.com.dorvotro.logistics.service.LocationForegroundService;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** settings: its entries, clearing the cache, logging out; feedback, about, course and the web and guide pages */
public class MineSettingsTest extends AppTestBase {
    private static final String UID = "u1001";


    @Test
    public void settingsOpensItsPages() {
        signIn();
        PersonalMoreActivity more = launch(PersonalMoreActivity.class, null);
        // Parallel arrays: tapping entries[i] must start screens[i].
        int[] entries = {R.id.llFeedback, R.id.llAboutUs, R.id.llCourse, R.id.llComplain, R.id.llServiceAgrement, R.id.llPrivacy};
        Class<?>[] screens = {FeedbackActivity.class, AboutUsActivity.class, CourseActivity.class, ComplainActivity.class,
                ServiceAgreementActivity.class, PrivacyActivity.class};
        for (int i = 0; i < entries.length; i++) {
            tap(more, entries[i]);
            Intent started = next(more);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Index 4 is the service agreement entry, which must also pass its agreement code.
            if (i == 4) {
                assertEquals("tyRegister", started.getStringExtra("Code"));
            }
        }
    }

    @Test
    public void clearingTheCacheEmptiesIt() throws Exception {
        signIn();
        PersonalMoreActivity more = launch(PersonalMoreActivity.class, null);
        // A file created in the cache dir beforehand shows that clearing really deletes files.
        File cached = new File(more.getCacheDir(), "page.tmp");
        assertTrue(cached.createNewFile());
        tap(more, R.id.llClearCache);
        // The first tap only opens a confirm popup; its button does the clearing.
        popup().getContentView().findViewById(R.id.tvClearCache).performClick();
        assertFalse(cached.exists());
        assertEquals("清除缓存", toast());
    }

    @Test
    public void loggingOutTellsTheServerClearsThePrefsStopsLocationAndShowsLogin() {
        signIn();
        PersonalMoreActivity more = launch(PersonalMoreActivity.class, null);
        tap(more, R.id.btnExitLogin);
        popup().getContentView().findViewById(R.id.tvDelete).performClick();
        // Logout is awaited on both sides, the server's logouts row and the emptied prefs, because
        // both happen after the popup click.
        await(() -> !server.store.table("logouts").isEmpty());
        await(() -> userPrefs().getAll().isEmpty());
        assertEquals(UID, server.store.table("logouts").get(0).get("Uid"));
        assertEquals(LoginActivity.class.getName(), next(more).getComponent().getClassName());
        Intent stopped;
        boolean locationStopped = false;
        // The loop pops every stopped service and records whether any of them was the location
        // service, so the check does not depend on their order.
        while ((stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
            locationStopped |= LocationForegroundService.class.getName().equals(stopped.getComponent().getClassName());
        }
        assertTrue(locationStopped);
        assertTrue(more.isFinishing());
    }

    @Test
    public void feedbackIsStoredByTheServer() {
        signIn();
        FeedbackActivity feedback = launch(FeedbackActivity.class, null);
        // Submit stays disabled while the text is empty and turns on once text is typed.
        assertFalse(feedback.findViewById(R.id.btnSubmitFeedback).isEnabled());
        type(feedback, R.id.etFeedback, "希望增加夜间模式");
        assertTrue(feedback.findViewById(R.id.btnSubmitFeedback).isEnabled());
        tap(feedback, R.id.btnSubmitFeedback);
        await(feedback::isFinishing);
        List<Map<String, Object>> rows = server.store.where("feedbacks", "Uid", UID);
        assertEquals(1, rows.size());
        assertEquals("希望增加夜间模式", rows.get(0).get("CONTENT"));
        // Feedback from this screen is stored with TYPE "2".
        assertEquals("2", rows.get(0).get("TYPE"));
    }

    @Test
    public void aboutUsAndCourseShowTheServersText() {
        AboutUsActivity about = launch(AboutUsActivity.class, null);
        await(() -> text(about, R.id.tvAboutUs).contains("本平台为货运司机提供运单执行、结算与金融服务。"));
        // Once the text has loaded, the latest dialog must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        CourseActivity course = launch(CourseActivity.class, null);
        await(() -> text(course, R.id.tvCourse).contains("在“我的”中维护个人信息、车辆与银行卡。"));
        tap(course, R.id.rlBack);
        assertTrue(course.isFinishing());
    }

    @Test
    public void theWebPageOpensItsUrlAndGoesBackOrCloses() {
        // The page URL is built on the app's server_url so it is served by the stub server.
        String url = context().getString(R.string.server_url) + "upload/help.html";
        Intent intent = new Intent().putExtra("URL_STRING", url).putExtra("TITLE_STRING", "帮助中心");
        H5Activity page = launch(H5Activity.class, intent);
        assertEquals("帮助中心", text(page, R.id.tvTitle));
        WebView web = page.findViewById(R.id.webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // With back history set, the left button goes back once inside the WebView and leaves the
        // page open.
        shadowOf(web).setCanGoBack(true);
        tap(page, R.id.btnLeft);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        tap(page, R.id.btnClose);
        assertTrue(page.isFinishing());

        // A fresh page has no back history set, so the same left button closes it.
        H5Activity first = launch(H5Activity.class, intent);
        tap(first, R.id.btnLeft);
        assertTrue(first.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theGuideShowsItsImageAndUserInfoLoads() throws Exception {
        GuideAcitivity guide = launch(GuideAcitivity.class, null);
        assertEquals("APP使用指引", text(guide, R.id.tvTitle));
        await(() -> ((android.widget.ImageView) guide.findViewById(R.id.guide)).getDrawable() != null);
        tap(guide, R.id.btnLeft);
        assertTrue(guide.isFinishing());

        // The stub server's routes map is read by reflection and the getUser handler wrapped, so
        // each reply is recorded and still returned unchanged.
        Map<String, StubServer.Handler> routes = field(server, "routes");
        StubServer.Handler real = routes.get("api/wlpt/tw/getUser");
        AtomicReference<Map<String, Object>> answer = new AtomicReference<>();
        routes.put("api/wlpt/tw/getUser", r -> {
            Map<String, Object> a = (Map<String, Object>) real.handle(r);
            answer.set(a);
            return a;
        });
        // The wrapper is in place before signing in and launching, so the screen's load passes
        // through it.
        signIn();
        UserInfoActivity info = launch(UserInfoActivity.class, null);
        assertEquals("用户信息", text(info, R.id.tvTitle));
        await(() -> answer.get() != null);
        // The captured reply's data map must hold the seeded name, and the phone pref must still
        // hold the driver's phone.
        assertEquals("张建国", ((Map<?, ?>) answer.get().get("data")).get("NAME"));
        assertEquals(DRIVER_PHONE, userPrefs().getString("phone", null));
    }

    /** logs in as the seeded driver and forgets the screens the login opened */
    private void signIn() {
        loginAsDriver();
        // The empty loop pops every queued start intent the login left behind.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    private static void tap(Activity activity, int id) {
        click(activity.findViewById(id));
    }



    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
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
}
