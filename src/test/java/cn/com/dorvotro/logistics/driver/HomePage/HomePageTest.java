/*
 * Drives HomePageActivity after a real login against the test server, building it through an
 * ActivityController so a test can pause and resume it. The home tab is checked for several
 * things: the location service start, the unread waybill count, and the entries that depend on the
 * driver's type and roles. It is also checked for the advance count that appears on resume. The 我的
 * tab is checked for the driver's details and the screens its rows open, and pushCalls reads the
 * JPushInterface log so alias and tag calls can be checked around login and logout.
 */
package cn.com.dorvotro.logistics.driver.HomePage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.com.dorvotro.logistics.AppTestBase;
import cn.com.dorvotro.logistics.driver.HomePage.MyTask.MyTaskActivity;
import cn.com.dorvotro.logistics.driver.HomePage.WaybillRecords.WaybillStatActivity;
import cn.com.dorvotro.logistics.driver.HomePage.advance.AdvanceActivity;
import cn.com.dorvotro.logistics.driver.HomePage.statement.StatementListActivity;
import cn.com.dorvotro.logistics.driver.Mine.AuthFailActivity;
import cn.com.dorvotro.logistics.driver.Mine.setting.PersonalMoreActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.service.LocationForegroundService;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** the app's home after login: the home tab with the driver's counts and entries, the 我的 tab, the push alias */
public class HomePageTest extends AppTestBase {
    /**
     * Kept from openHome so a test can drive the lifecycle, as in the pause and resume that
     * reloads the advance count.
     */
    private ActivityController<HomePageActivity> controller;

    private HomePageActivity openHome() {
        loginAsDriver();
        // Clears intents left by login, so opened only ever sees what a click on the home started.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        // setup() runs create, start and resume and makes the activity visible, so the home tab
        // starts loading at once.
        controller = Robolectric.buildActivity(HomePageActivity.class).setup();
        return controller.get();
    }

    private long driverWaybills(String key, String value) {
        // Compares through String.valueOf, so a stored number 1 and the string "1" count alike;
        // only driver u1001's waybills are counted.
        return server.store.where("waybills", "Uid", "u1001").stream().filter(w -> value.equals(String.valueOf(w.get(key)))).count();
    }

    private static String opened(Activity activity, int id) {
        click(activity.findViewById(id));
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }


    /** the 我的 tab, once it shows the server's counts and the driver's info (certification refused: 3) */
    private HomePageActivity mineTab() {
        HomePageActivity home = openHome();
        click(home.findViewById(R.id.rlMine));
        // Idles so the tab switch is handled before the counts are awaited.
        shadowOf(Looper.getMainLooper()).idle();
        // The history figure is all of the driver's waybills, whatever their state.
        String history = String.valueOf(server.store.where("waybills", "Uid", "u1001").size());
        await(() -> text(home, R.id.tvHistory).equals(history) && text(home, R.id.tvRealNameAuthState).equals("审核不通过"));
        return home;
    }

    @Test
    public void homeTabShowsTheDriversDataAndOpensItsEntries() {
        HomePageActivity home = openHome();
        // The first service started is the location foreground service.
        assertEquals(LocationForegroundService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        TextView tasks = home.findViewById(R.id.tvTaskNum);
        await(() -> tasks.getVisibility() == View.VISIBLE);
        // The task badge shows the number of the driver's waybills with DRIVER_IS_READ 1.
        assertEquals("unread waybills", String.valueOf(driverWaybills("DRIVER_IS_READ", "1")), tasks.getText().toString());
        // Team id t01 and a stored role show the driver's roles have been fetched; the statement
        // and advance entries are then visible.
        await(() -> "t01".equals(userPrefs().getString("fss_truck_team_id", null)) && userPrefs().contains("fss_role"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.rlRecon).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rlAdvance).getVisibility());
        // back on the home page, with the driver's roles known, the team's free prepay bills are counted
        controller.pause().resume();
        await(() -> "6".equals(text(home, R.id.tvAdvanceNum)));

        assertEquals(MyTaskActivity.class.getName(), opened(home, R.id.rlMyTask));
        assertEquals(WaybillStatActivity.class.getName(), opened(home, R.id.rlWaybill));
        assertEquals(StatementListActivity.class.getName(), opened(home, R.id.rlRecon));
        assertEquals(AdvanceActivity.class.getName(), opened(home, R.id.rlAdvance));
        assertTrue("still logged in", userPrefs().getBoolean("is_login", false));
    }

    @Test
    public void driverTypeWithoutWithdrawalHidesStatementsAndAdvance() {
        // Setting driverType 7 on the first driver row is the case under test; the app stores it
        // under the preference key "0".
        server.store.table("fssDrivers").get(0).put("driverType", 7);
        HomePageActivity home = openHome();
        await(() -> userPrefs().getInt("0", -1) == 7);
        assertEquals(View.GONE, home.findViewById(R.id.rlRecon).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.rlAdvance).getVisibility());
    }

    @Test
    public void mineTabShowsTheDriversDataAndCounts() {
        HomePageActivity home = mineTab();
        assertEquals("您好~张建国", text(home, R.id.tvPhone));
        assertEquals("粤B12345", text(home, R.id.tvCarNumber));
        assertEquals("待签约", text(home, R.id.tvSignContract));
        // With certification refused, LlAuth leads to AuthFailActivity.
        assertEquals(AuthFailActivity.class.getName(), opened(home, R.id.LlAuth));
        assertEquals(PersonalMoreActivity.class.getName(), opened(home, R.id.LlSetting));
    }

    @Test
    public void mineTabWithoutACarSendsTheDriverToTheDispatcher() {
        // Clearing the cars table leaves the driver without a car.
        server.store.table("cars").clear();
        HomePageActivity home = mineTab();
        assertEquals("", text(home, R.id.tvCarNumber));
        // LlCar starts nothing and shows the dispatcher note instead.
        assertNull(opened(home, R.id.LlCar));
        assertTrue(dialogTexts().contains("您尚未分配车辆，请联系调度员。"));
    }

    private static String pushCalls() {
        // Each logged message ends in a newline, so consecutive calls can be matched as one
        // string.
        StringBuilder calls = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JPushInterface")) {
            calls.append(item.msg).append('\n');
        }
        return calls.toString();
    }

    @Test
    public void pushAliasIsSetAfterLoginAndClearedOnLogout() {
        HomePageActivity home = openHome();
        Map<String, Object> user = server.store.find("users", "Phone", DRIVER_PHONE);
        // Right after opening, no alias has been set yet.
        assertTrue(pushCalls(), !pushCalls().contains("setAlias"));
        // Ten seconds of looper time let the delayed alias call run; setAlias with the user's Uid
        // must be followed directly by setTags with the Role_ID.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(pushCalls(), pushCalls().contains("setAlias " + user.get("Uid") + "\nsetTags [" + user.get("Role_ID") + "]"));

        click(home.findViewById(R.id.rlMine));
        // The settings screen is launched from an explicit intent rather than through the tab.
        PersonalMoreActivity settings = launch(PersonalMoreActivity.class, new Intent(home, PersonalMoreActivity.class));
        click(settings.findViewById(R.id.btnExitLogin));
        // Confirms the logout in its popup through tvDelete.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvDelete).performClick();
        // Logout empties the user preferences.
        await(() -> userPrefs().getAll().isEmpty());
        // The alias is deleted and then the tags cleaned, as the last two push calls.
        assertTrue(pushCalls(), pushCalls().endsWith("deleteAlias\ncleanTags\n"));
    }
}
