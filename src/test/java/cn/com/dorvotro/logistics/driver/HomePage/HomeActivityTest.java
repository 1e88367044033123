/*
 * Opens HomeActivity as the logged-in driver and checks where its entries lead. It also checks
 * that a newer server version raises an update dialog that back cannot close, and that refusing
 * the location permission is explained. openHome prepares each case: it logs in, empties the
 * started-activity queue, optionally grants fine location, and waits for car_number to be saved.
 * opened clicks one entry and reports the activity it started, if any.
 */
package cn.com.dorvotro.logistics.driver.HomePage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import cn.com.dorvotro.logistics.AppTestBase;
import cn.com.dorvotro.logistics.driver.HomePage.MyTask.MyTaskActivity;
import cn.com.dorvotro.logistics.driver.HomePage.WaybillRecords.WaybillStatActivity;
import cn.com.dorvotro.logistics.driver.Mine.MineActivity;
import cn.com.dorvotro.logistics.driver.R;

import com.github.dfqin.grantor.PermissionActivity;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** the older home that StartPageActivity opens: its entries, the update offer, the location permission */
public class HomeActivityTest extends AppTestBase {

    private HomeActivity openHome(boolean locationGranted) {
        loginAsDriver();
        // Draining the queue lets later getNextStartedActivity calls see only intents from
        // HomeActivity.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        if (locationGranted) {
            // Granted before launch so the screen finds the permission at once; without it, the
            // first activity started is the grantor's request screen.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        HomeActivity home = launch(HomeActivity.class, null);
        // A saved car_number shows the driver's data has arrived before any check runs.
        await(() -> userPrefs().contains("car_number"));
        assertTrue("the driver stays logged in", userPrefs().getBoolean("is_login", false));
        return home;
    }

    private static String opened(Activity activity, int id) {
        click(activity.findViewById(id));
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Null when the click started nothing, as for entries that only show a note.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void entriesOpenTheirScreensOrTheUnderConstructionNote() {
        HomeActivity home = openHome(true);
        // Counts the driver's waybills whose DRIVER_IS_READ reads 1, the number the badge must
        // show.
        String unread = String.valueOf(server.store.where("waybills", "Uid", "u1001").stream().filter(w -> "1".equals(String.valueOf(w.get("DRIVER_IS_READ")))).count());
        await(() -> unread.equals(text(home, R.id.tvBage)));
        assertEquals(MineActivity.class.getName(), opened(home, R.id.btnLeft));
        assertEquals(MyTaskActivity.class.getName(), opened(home, R.id.LlMyTask));
        assertEquals(WaybillStatActivity.class.getName(), opened(home, R.id.LlMyWaybillRecords));
        for (int id : new int[] {R.id.LlMyMoneyRecords, R.id.LlCarGoodsSource}) {
            assertNull(opened(home, id));
            assertTrue(dialogTexts().contains("建设中..."));
            // Dismissed so that the next entry's note is the one found.
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void newerServerVersionOffersTheUpdate() {
        // Setting VERSION of the first versions row to 2 makes the server report a newer version.
        server.store.table("versions").get(0).put("VERSION", 2);
        openHome(true);
        await(() -> dialogTexts().contains("请升级APP"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialogTexts().contains("有新版本可用"));
        // Back is sent to the dialog itself, and it must still be showing afterwards.
        dialog.onBackPressed();
        assertTrue("the update cannot be put aside", dialog.isShowing());
    }

    @Test
    public void refusedLocationPermissionIsExplained() throws Exception {
        HomeActivity home = openHome(false);
        // Without the permission, the next started activity is the grantor's PermissionActivity.
        Intent ask = shadowOf(home).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        // the grantor's own screen is built on the old support AppCompat, which cannot inflate here:
        // answer as it does when the user refuses, through the listener it keeps under the intent's key
        Method fetch = PermissionsUtil.class.getDeclaredMethod("fetchListener", String.class);
        fetch.setAccessible(true);
        ((PermissionListener) fetch.invoke(null, ask.getStringExtra("key"))).permissionDenied(ask.getStringArrayExtra("permission"));
        // Idling lets the denial's dialog show before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogTexts().contains("您未授予定位权限，地图将不可用"));
    }
}
